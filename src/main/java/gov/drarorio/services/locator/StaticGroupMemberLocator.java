/*
 * Declares the lookup that returns the person entries listed as members of a named static group.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.model.Person;

public interface StaticGroupMemberLocator
{
	public Person[] locateStaticGroupMembers(final String groupName) throws DirectoryServiceException;
}
