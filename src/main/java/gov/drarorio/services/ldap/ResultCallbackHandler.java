package gov.drarorio.services.ldap;

import netscape.ldap.LDAPEntry;

/**
 * Callback run once per entry while the connection is still borrowed; exceptions it throws abort
 * the operation.
 */
public interface ResultCallbackHandler {

    /**
     * Perform the processing required on each LDAP entry
     *
     * @param entry An LDAPEntry returned from the directory
     */
    public void processResult(LDAPEntry entry) throws DirectoryServiceException;

}
