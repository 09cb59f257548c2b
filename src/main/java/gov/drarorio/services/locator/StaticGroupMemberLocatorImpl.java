package gov.drarorio.services.locator;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.ldap.SearchParametersImpl;
import gov.drarorio.services.ldap.SearchScope;
import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.model.AttributesImpl;
import gov.drarorio.services.model.Person;
import gov.drarorio.services.model.PersonImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.pool.ObjectPool;

/**
 * Finds all members of a static group in the person directory using an LDAP connection pool.
 *
 */
public class StaticGroupMemberLocatorImpl extends GenericLocatorImpl implements StaticGroupMemberLocator {

    /** The search base for static groups. */
    private static final String SEARCH_BASE = "@GROUP_DN@";

    /** The referral-following flag. */
    private static final boolean FOLLOW_REFERRALS = true;

    /** The maximum number of search results to return. */
    private static final int MAX_RESULTS = 500;

    /** The search scope for group members. */
    private static final SearchScope SEARCH_SCOPE = SearchScope.ONE;

    /** The search timeout in ms. */
    private static final int TIMEOUT = 10000;

    /** The attributes to return when we search for group members. */
    private static final String[] GROUP_RETURN_ATTRS = {"uniqueMember"};

    /**
     * Creates a new instance of StaticGroupMemberLocatorImpl. Pass in the LDAP connection pool to
     * let this class do its job.
     * @param ldapConnPool A configured LDAP connection pool.
     */
    public StaticGroupMemberLocatorImpl(ObjectPool ldapConnPool) {
        super(ldapConnPool);
    }

    /**
     * Each group found by cn contributes every DN in its uniqueMember values, and each DN costs
     * one directory read. Members of two matching groups appear twice, and the result is an empty
     * array (never null) when nothing matches.
     */
    public Person[] locateStaticGroupMembers(String groupName) throws DirectoryServiceException {

        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("cn", groupName);

        SearchParametersImpl params = new SearchParametersImpl(SEARCH_BASE);
        params.setFilter(attrs);
        params.setFollowReferrals(FOLLOW_REFERRALS);
        params.setMaxResults(MAX_RESULTS);
        params.setSearchScope(SEARCH_SCOPE);
        params.setTimeout(TIMEOUT);
        params.setReturnAttributes(GROUP_RETURN_ATTRS);

        List results = new ArrayList();
        // The search may return null; the loop condition treats that the same as no matching
        // groups.
        Attributes[] searchResults = super.search(params);
        for (int i = 0; searchResults != null && i < searchResults.length; i++) {
            Set memberDNs = searchResults[i].getAttributeValues(GROUP_RETURN_ATTRS[0]);
            // A group without members has no values for the member attribute.
            if (memberDNs == null) {
                continue;
            }
            Iterator iter = memberDNs.iterator();
            while (iter.hasNext()) {
                String memberDN = (String) iter.next();
                // Each member entry is read in turn, so a group with n members makes n extra
                // directory calls after the search.
                Attributes member = super.read(memberDN);
                // PersonImpl throws IllegalArgumentException when a member entry lacks objectclass
                // "person", so a group that lists a non-person DN fails the whole call instead of
                // skipping that member.
                results.add(new PersonImpl(member));
            }
        }

        // The array is presized to the list size, so toArray fills it and returns that same array.
        return (Person[]) results.toArray(new Person[results.size()]);
    }
}
