package gov.drarorio.services.exception;

/**
 * Thrown when a configuration exception occurs
 */
public class ConfigurationException extends RuntimeNestedException {

    /**
     * Create a new instance
     *
     * @param message the detail message
     */
    public ConfigurationException(String message) {
        super(message);
    }

    /**
     * Wraps an underlying failure; unchecked, so callers need not declare it.
     */
    public ConfigurationException(Throwable rootCause) {
        super(rootCause);
    }

    public ConfigurationException(String message, Throwable rootCause) {
        super(message, rootCause);
    }
}
