package gov.drarorio.services.exception;

/**
 * Base class of the project's checked exceptions; keeps the exception that caused it.
 */
public class CheckedNestedException extends Exception {

    /**
     * Create a new instance
     *
     * @param message the detail message
     */
    public CheckedNestedException(String message) {
        super(message);
    }

    /**
     * Wraps an underlying failure.
     *
     * @param rootCause the exception that caused this one
     */
    public CheckedNestedException(Throwable rootCause) {
        // The cause's toString becomes the detail message, as with Exception(Throwable); getCause
        // returns rootCause.
        super(rootCause);
    }

    /**
     * Create a new instance with a message and the exception that caused it.
     *
     * @param message   the detail message
     * @param rootCause the exception that caused this one
     */
    public CheckedNestedException(String message, Throwable rootCause) {
        // getMessage returns only message; the cause's text is not added to it.
        super(message, rootCause);
    }
}
