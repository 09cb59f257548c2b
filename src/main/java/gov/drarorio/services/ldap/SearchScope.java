package gov.drarorio.services.ldap;

import gov.drarorio.services.util.HashCode;

/**
 * A typesafe enumeration of LDAP search scopes
 */
public class SearchScope {

  // use a scope value to hash on and compare
  private int value;

  /**
   * Private, so only the three constants exist and scopes can be compared by value.
   */
  private SearchScope(int value) {
    this.value = value;
  }

  /**
   * Static instance of the search scope base, first level only, not
   * to be confused with scope 'sub'.  Look for a case insensitive match of
   * 'base' anywhere in the parameter.
   */
  public static final SearchScope BASE = new SearchScope(0);

  /**
   * Static instance of the search scope one, all entries 1 level deep,
   * not to be confused with everything in and below the search base.
   * Look for a case insensitive match of 'one' anywhere in the parameter.
   */
  public static final SearchScope ONE = new SearchScope(1);

  /**
   * Static instance of the search scope sub, everything in and under
   * the search base dn.  Look for a case insensitive match of 'sub'
   * anywhere in the parameter.
   */
  public static final SearchScope SUB = new SearchScope(2);


  /**
   * Matching is by substring and checked in the order base, one, sub, so "subbase" maps to BASE;
   * null input throws NullPointerException.
   */
  public static SearchScope getInstance(String scope) {
    if (scope.toLowerCase().indexOf("base") > -1) {
      return SearchScope.BASE;
    }
    if (scope.toLowerCase().indexOf("one") > -1) {
      return SearchScope.ONE;
    }
    if (scope.toLowerCase().indexOf("sub") > -1) {
      return SearchScope.SUB;
    }
    throw new IllegalArgumentException("The scope argument does not contain base, one, or " +
                                       "sub and hence cannot be mapped to a known search scope.");
  }

  /**
   * Compares by value, so instances created another way, for example by deserialization, still
   * compare equal.
   */
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof SearchScope)) return false;

    return (((SearchScope) obj).value == this.value);
  }

  public int hashCode() {
    // Hashes the same value that equals compares, keeping the two consistent.
    return HashCode.hash(23, this.value);
  }

}
