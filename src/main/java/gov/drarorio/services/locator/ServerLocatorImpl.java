/*
 * Finds server entries with a one-level search under a fixed base, filtered by the caller's
 * attributes, and wraps each returned attribute set as a ServerImpl.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.ldap.SearchParametersImpl;
import gov.drarorio.services.ldap.SearchScope;
import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.model.Server;
import gov.drarorio.services.model.ServerImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.pool.ObjectPool;

public class ServerLocatorImpl extends GenericLocatorImpl implements ServerLocator
{
	private static final String SEARCH_BASE = "ou=Servers,ou=CIA,ou=DCI,o=U.S. Government, c=US";

	private static final boolean FOLLOW_REFERRALS = true;

	/**
	 * Caps how many entries the server returns for one search.
	 */
	private static final int MAX_RESULTS = 500;

	/**
	 * ONE limits matches to the direct children of the base.
	 */
	private static final SearchScope SEARCH_SCOPE = SearchScope.ONE;

	private static final int TIMEOUT = 10000;

	
	public ServerLocatorImpl(final ObjectPool ldapConnPool)
	{
		super(ldapConnPool);
	}
	
	public Server[] locateServer(final Attributes attrs) throws DirectoryServiceException
	{
		SearchParametersImpl params = new SearchParametersImpl(SEARCH_BASE);
		params.setFilter(attrs);
		params.setFollowReferrals(FOLLOW_REFERRALS);
		params.setMaxResults(MAX_RESULTS);
		params.setSearchScope(SEARCH_SCOPE);
		params.setTimeout(TIMEOUT);
		List results = new ArrayList();
		// A null result from search means no match; the method then returns an empty array rather
		// than null.
		Attributes[] searchResults = super.search(params);
		for(int i = 0; searchResults != null && i < searchResults.length; i++)
			results.add(new ServerImpl(searchResults[i]));
		return (Server[]) results.toArray(new Server[results.size()]);
	}
}
