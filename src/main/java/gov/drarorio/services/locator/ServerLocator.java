/*
 * Declares the lookup that turns a set of attribute values into matching server entries from the
 * directory.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.model.Server;

public interface ServerLocator
{
	public Server[] locateServer(final Attributes attrs) throws DirectoryServiceException;
}
