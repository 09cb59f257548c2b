package gov.drarorio.services.ldap;

import gov.drarorio.services.model.Attributes;

/**
 * The parameters of a directory search.
 */
public interface SearchParameters {

  /**
   * Set the max number of results to return from a search.
   *
   * @param maxResults the max number of results to return from a search.
   */
  void setMaxResults(int maxResults);

  /**
   * Get the max number of results to return from a search.
   *
   * @return the max number of results to return from a search.
   */
  int getMaxResults();

  /**
   * Set the attributes to return from a search.  This is the
   * same as an LDAP 'attrs' value.  Set to null for all.
   *
   * @param returnAttributes the attributes to return from a search.
   */
  void setReturnAttributes(String[] returnAttributes);

  /**
   * Get the attributes to return for each entry matched from a search.
   * This is the search 'attrs' value for a Ldap search.
   *
   * @return the attributes to return for each entry matched from a search.
   */
  String[] getReturnAttributes();

  /**
   * Set the scope for the search.
   *
   * @param searchScope the scope for the search
   */
  void setSearchScope(SearchScope searchScope);

  /**
   * Get the scope for the search.
   *
   * @return the scope for the search.
   */
  SearchScope getSearchScope();

  /**
   * Set the base DN to search from.
   *
   * @param searchBase the base DN to search from.
   */
  void setSearchBase(String searchBase);

  /**
   * Get the base DN to search from.
   *
   * @return the base DN to search from.
   */
  String getSearchBase();

  /**
   * Set the filter as a String to search with.
   *
   * @param filter the filter to search with
   */
  void setFilter(String filter);

  /**
   * Get the filter as a String to search from.
   *
   * @return the filter to search from
   */
  String getFilter();

  /**
   * Set the flag to follow referrals or not.
   * The default is <code>true</code>.
   *
   * @param followReferrals true to follow referrals, false to not follow referrals
   */
  void setFollowReferrals(boolean followReferrals);

  /**
   * Get the flag to follow referrals or not.
   * The default is <code>true</code>.
   *
   * @return true to follow referrals, false to not follow referrals
   */
  boolean getFollowReferrals();

  /**
   * Set the timeout for the search in milliseconds.
   * The default is 10 seconds.
   *
   * @param ms - timeout in milliseconds
   */
  void setTimeout(int ms);

  /**
   * Get the timeout for the search/add/modify/delete in milliseconds.
   *
   * @return timeout in milliseconds.
   */
  int getTimeout();

  /**
   * Construct the search filter using the attributes passed and a single
   * colleciton to each key in the attributes
   *
   * @param attrs A collection of attributes to use in the search
   */
  void setFilter(Attributes attrs);
}
