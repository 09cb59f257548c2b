/*
 * Offers every locator operation through one shared instance backed by one connection pool. The
 * instance is created when the class is initialised, and its constructor loads the default
 * configuration, so a missing or unreadable configuration surfaces the first time the class is
 * used. Each operation creates its specialised locator on its first call and reuses it afterwards.
 * All of those locators get the same pool.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.ldap.SearchParameters;
import gov.drarorio.services.model.Application;
import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.model.Person;
import gov.drarorio.services.model.Server;

import java.security.cert.X509Certificate;

import org.apache.commons.pool.ObjectPool;

public class LocatorClient implements GenericLocator, PersonLocator, ServerLocator, ApplicationLocator,
		StaticGroupMemberLocator, DistinguishedNameLocator
{
	/**
	 * Created eagerly at class initialisation; getInstance always returns this one object.
	 */
	private static LocatorClient locator = new LocatorClient();

	/**
	 * One pool, passed to every delegate, so all lookups draw from the same connections.
	 */
	private ObjectPool pool;
	
	private GenericLocator genericLocator;

	private PersonLocator personLocator;

	private ServerLocator serverLocator;

	private ApplicationLocator applicationLocator;

	private StaticGroupMemberLocator staticGroupMemberLocator;
	
	private DistinguishedNameLocator distinguishedNameLocator;
	
	
	private LocatorClient()
	{
		// Uses the no-argument DirectoryConnectionPool, which reads ss-locator.properties from the
		// classpath root.
		DirectoryConnectionPool dcp = new DirectoryConnectionPool();
		pool = dcp.getPool();
	}

	public static LocatorClient getInstance()
	{
		return locator;
	}

	public Attributes[] search(final SearchParameters params) throws DirectoryServiceException
	{
		// search, proxySearch and read share one GenericLocatorImpl, created by whichever of them
		// runs first.
		if (genericLocator == null)
			genericLocator = new GenericLocatorImpl(pool);
		
		return genericLocator.search(params);
	}

	public Attributes[] proxySearch(final SearchParameters params, final String proxyDN) throws DirectoryServiceException
	{
		if (genericLocator == null)
			genericLocator = new GenericLocatorImpl(pool);
		
		return genericLocator.proxySearch(params, proxyDN);
	}

	public Attributes read(final String entryDN) throws DirectoryServiceException
	{
		if (genericLocator == null)
			genericLocator = new GenericLocatorImpl(pool);
		
		return genericLocator.read(entryDN);
	}

	public Person[] locatePerson(final Attributes attrs) throws DirectoryServiceException
	{
		if (personLocator == null)
			personLocator = new PersonLocatorImpl(pool);
		
		return personLocator.locatePerson(attrs);
	}

	public Application[] locateApplication(final Attributes attrs) throws DirectoryServiceException
	{
		if (applicationLocator == null)
			applicationLocator = new ApplicationLocatorImpl(pool);
		
		return applicationLocator.locateApplication(attrs);
	}

	public Server[] locateServer(final Attributes attrs) throws DirectoryServiceException
	{
		if (serverLocator == null)
			serverLocator = new ServerLocatorImpl(pool);

		return serverLocator.locateServer(attrs);
	}

	/**
	 * Delegates to a StaticGroupMemberLocatorImpl over the shared pool, created on the first call.
	 */
	public Person[] locateStaticGroupMembers(final String groupName) throws DirectoryServiceException
	{
		if (staticGroupMemberLocator == null)
			staticGroupMemberLocator = new StaticGroupMemberLocatorImpl(pool);
		
		return staticGroupMemberLocator.locateStaticGroupMembers(groupName);
	}

	public String locateDistinguishedName(final X509Certificate cert) throws DirectoryServiceException
	{
		if (distinguishedNameLocator == null)
			distinguishedNameLocator = new DistinguishedNameLocatorImpl(pool);
		
		return distinguishedNameLocator.locateDistinguishedName(cert);
	}
}
