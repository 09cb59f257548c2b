package gov.drarorio.services.ldap;

import gov.drarorio.services.exception.CheckedNestedException;

/**
 * Top level exception thrown when an Directory Service operation fails
 */
public class DirectoryServiceException extends CheckedNestedException {

    /**
     * Checked exception for failed directory operations, carrying a message and root cause.
     */
    public DirectoryServiceException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public DirectoryServiceException(Throwable rootCause) {
        super(rootCause);
    }

    public DirectoryServiceException(String message) {
        super(message);
    }


}
