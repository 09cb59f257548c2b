/*
 * Declares the lookup that turns a set of attribute values into matching person entries from the
 * directory.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.model.Person;

public interface PersonLocator
{
	public Person[] locatePerson(final Attributes attrs) throws DirectoryServiceException;
}
