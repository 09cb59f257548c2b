package gov.drarorio.services.ldap;

import gov.drarorio.services.model.Attributes;

import java.util.Iterator;
import java.util.Set;

/**
 * Defaults are subtree scope, 100 results, follow referrals and a 10000 ms timeout.
 */
public class SearchParametersImpl implements SearchParameters {

    private String searchBase;

    private SearchScope searchScope = SearchScope.SUB;

    private String filter = null;
    private String[] returnAttributes = null;
    private int maxResults = 100;
    private boolean followReferrals = true;
    private int timeout = 10000;

    /**
     * Creates an instance from the defaults
     */
    public SearchParametersImpl() {}

    /**
     * Creates an instance given the required value and defaults for
     * everything else
     *
     * @param searchBase    The DN of the search base
     */
    public SearchParametersImpl(String searchBase) {
        // maxResults still holds its field default of 100 here, so only the null check can fail.
        if (searchBase == null) {
            throw new IllegalArgumentException("All arguments are required and must be non-null.");
        } else if (maxResults < 1) {
            throw new IllegalArgumentException("maxResults must be greater than zero.");
        }
        this.searchBase = searchBase;
    }

    /**
     * Construct an LDAP filter from a set of attributes: the names are ANDed together
     * and multiple values of one name are ORed together
     *
     * @param filterAttributes A set of attributes to use in the search
     * @return A string representing the filter, null if there are no attributes or an
     *         attribute has no values
     */
    private String constructFilter(Attributes filterAttributes) {
        // No attributes means no filter: null is returned and stored, replacing any earlier
        // filter.
        if (filterAttributes == null ||
            filterAttributes.getAttributeNames() == null ||
            filterAttributes.getAttributeNames().size() < 1) {
            return null;
        }

        StringBuffer filterBuff = new StringBuffer();
        Set attrNames = filterAttributes.getAttributeNames();

        if (attrNames == null || attrNames.size() < 1) {
            return null;
        }

        // A single attribute needs no AND wrapper, for example "(cn=x)".
        if (attrNames.size() > 1) {
            filterBuff.append("(&");
        }

        Iterator attrIter = attrNames.iterator();
        while (attrIter.hasNext()) {
            String name = (String) attrIter.next();
            // The name is escaped before being used as the lookup key, so names containing
            // reserved characters look up a different key.
            name = escapeFilter(name);
            Set attrValues = filterAttributes.getAttributeValues(name);

            if (attrValues == null || attrValues.size() < 1) {
                // One attribute with no values makes the whole filter null, not a partial filter.
                return null;
            }

            // add a | if there are multiple values for this attribute
            if (attrValues.size() > 1) {
                filterBuff.append("(|");
            }

            Iterator valueIter = attrValues.iterator();
            while (valueIter.hasNext()) {
                String value = (String) valueIter.next();
                value = escapeFilter(value);
                // Example: {cn:[a,b], sn:[c]} gives "(&(|(cn=a)(cn=b))(sn=c))", in the set's
                // iteration order.
                filterBuff.append("(").append(name).append("=").append(value).append(")");
            }

            if (attrValues.size() > 1) {
                filterBuff.append(")");
            }
        }

        if (attrNames.size() > 1) {
            filterBuff.append(")");
        }

        return filterBuff.toString();
    }

    /**
     * Escape an input string so it conforms to standards for LDAP filters.  See section 3 of RFC
     * 2254
     *
     * @param input An input string that may contain LDAP filter reserved characters
     * @return input the input with reserved characters escaped
     */
    private String escapeFilter(String input) {
        // Escapes the four filter special characters as backslash plus two hex digits, for example
        // "a*b" becomes "a\2ab".
        StringBuffer escaped = new StringBuffer(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            switch (c) {
                // the NUL character is not escaped
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                // The backslash is escaped too, so values with literal backslashes cannot form
                // escape sequences.
                case '\\':
                    escaped.append("\\5c");
                    break;
                default:
                    escaped.append(c);
                    break;
            }
        }

        return escaped.toString();

    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public String[] getReturnAttributes() {
        return returnAttributes;
    }

    public SearchScope getSearchScope() {
        return searchScope;
    }

    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    public String getSearchBase() {
        return searchBase;
    }

    public String getFilter() {
        return filter;
    }

    public boolean getFollowReferrals() {
        return followReferrals;
    }

    public void setFollowReferrals(boolean followReferrals) {
        this.followReferrals = followReferrals;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setReturnAttributes(String[] returnAttributes) {
        this.returnAttributes = returnAttributes;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * The derived filter replaces any string filter set earlier, and may be null.
     */
    public void setFilter(Attributes attrs) {
        this.filter = constructFilter(attrs);
    }

    public void setSearchScope(SearchScope searchScope) {
        this.searchScope = searchScope;
    }

}
