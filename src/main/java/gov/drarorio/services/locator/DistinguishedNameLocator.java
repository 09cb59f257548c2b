/*
 * Declares the lookup that maps an X.509 certificate to the distinguished name of its directory
 * entry.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.DirectoryServiceException;

import java.security.cert.X509Certificate;

public interface DistinguishedNameLocator
{
	public String locateDistinguishedName(final X509Certificate cert) throws DirectoryServiceException;
}
