/*
 * Declares the lookup that turns a set of attribute values into the matching application entries
 * in the directory.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.model.Application;
import gov.drarorio.services.model.Attributes;

public interface ApplicationLocator
{
	public Application[] locateApplication(final Attributes attrs) throws DirectoryServiceException;
}
