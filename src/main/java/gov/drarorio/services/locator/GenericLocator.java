/*
 * Declares the generic directory operations: a search described by SearchParameters, the same
 * search run with another entry's access rights, and a read of one entry by its distinguished
 * name.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.ldap.SearchParameters;
import gov.drarorio.services.model.Attributes;

public interface GenericLocator
{
	public Attributes[] search(final SearchParameters params) throws DirectoryServiceException;

	public Attributes[] proxySearch(final SearchParameters params, final String proxyDN) throws DirectoryServiceException;

	public Attributes read(final String entryDN) throws DirectoryServiceException;
}
