package gov.drarorio.services.exception;

/**
 * Base class of the project's unchecked exceptions; keeps the exception that caused it.
 */
public class RuntimeNestedException extends RuntimeException {

    /**
     * Create a new instance
     *
     * @param message the detail message
     */
    public RuntimeNestedException(String message) {
        super(message);
    }

    /**
     * Wraps an underlying failure.
     *
     * @param rootCause the exception that caused this one
     */
    public RuntimeNestedException(Throwable rootCause) {
        // The cause's toString becomes the detail message, as with RuntimeException(Throwable);
        // getCause returns rootCause.
        super(rootCause);
    }

    /**
     * Create a new instance with a message and the exception that caused it.
     *
     * @param message   the detail message
     * @param rootCause the exception that caused this one
     */
    public RuntimeNestedException(String message, Throwable rootCause) {
        // getMessage returns only message; the cause's text is not added to it.
        super(message, rootCause);
    }
}
