/*
 * Finds application entries with a one-level directory search under a fixed base, filtered by the
 * caller's attributes. It builds the search parameters, runs them through the inherited search,
 * and wraps each returned attribute set as an ApplicationImpl.
 */
package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.ldap.SearchParametersImpl;
import gov.drarorio.services.ldap.SearchScope;
import gov.drarorio.services.model.Application;
import gov.drarorio.services.model.ApplicationImpl;
import gov.drarorio.services.model.Attributes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.pool.ObjectPool;

public class ApplicationLocatorImpl extends GenericLocatorImpl implements ApplicationLocator
{
	private static final String SEARCH_BASE = "ou=Applications,ou=CIA,ou=DCI,o=U.S. Government, c=US";

	private static final boolean FOLLOW_REFERRALS = true;

	private static final int MAX_RESULTS = 500;

	/**
	 * ONE matches only the direct children of the search base, not entries further down.
	 */
	private static final SearchScope SEARCH_SCOPE = SearchScope.ONE;

	private static final int TIMEOUT = 10000;

	
	public ApplicationLocatorImpl(final ObjectPool ldapConnPool)
	{
		super(ldapConnPool);
	}
	
	public Application[] locateApplication(final Attributes attrs) throws DirectoryServiceException
	{
		SearchParametersImpl params = new SearchParametersImpl(SEARCH_BASE);
		params.setFilter(attrs);
		params.setFollowReferrals(FOLLOW_REFERRALS);
		params.setMaxResults(MAX_RESULTS);
		params.setSearchScope(SEARCH_SCOPE);
		params.setTimeout(TIMEOUT);
		List results = new ArrayList();
		// search returns null rather than an empty array when nothing matches, so the loop guard
		// tests for null; the method then returns an empty array, never null.
		Attributes[] searchResults = super.search(params);
		for(int i = 0; searchResults != null && i < searchResults.length; i++)
			results.add(new ApplicationImpl(searchResults[i]));
		return (Application[]) results.toArray(new Application[results.size()]);
	}
}
