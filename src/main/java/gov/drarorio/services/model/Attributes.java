package gov.drarorio.services.model;

import java.util.Map;
import java.util.Set;

/**
 * Represents the attributes of a directory entry.
 *
 */
public interface Attributes {

    /**
     * Gets a list of all attributes represented by this set.
     * @return A list of all the attributes represented by this set - will not be null and will be
     * empty if the set is empty. These will be returned as lowercase.
     */
    Set getAttributeNames();

    /**
     * Gets the values for a given attribute.
     * @param attribute The attribute name for which to return values (e.g. cn) - non-null, not
     * empty.
     * @return A list of values for the specified attribute. May contain one or more values.
     * Returns null if there are no values.
     */
    Set getAttributeValues(String attribute);

    /**
     * Add an attribute to the attribute set.
     * @param attribute The attribute name to add - non-null, not empty.
     * @param value The value for the attribute to add - non-null, not empty.
     */
    void addAttribute(String attribute, String value);

    /**
     * Add an attribute to the attribute set.
     * @param attribute The attribute name to add - non-null, not empty.
     * @param value A value for the attribute to add - non-null, not empty, and not containing
     * any null elements.
     */
    void addAttribute(String attribute, String[] value);

    /**
     * Gets a single value for a given attribute.
     * @param attribute The attribute name for which to return values.
     * @return A single value for the specified attribute. Returns null if there are no values.
     */
    String getAttributeValue(String attribute);

    /**
     * Given an attribute name, determine if it exists in the set.
     * @param attribute The attribute name to check for.
     * @return <code>true</code> if the attribute name exists in the set, <code>false</code>
     * otherwise.
     */
    boolean contains(String attribute);

    /**
     * Checks if the specified attribute contains the specified value.
     * @param attribute The attribute to check for the specified value.
     * @param value The value to check for.
     * @return <code>true</code> if the specified attribute contains the specified value,
     * <code>false</code> otherwise.
     */
    boolean containsValue(String attribute, String value);

    /**
     * Gets the raw attribute map associated with this object.
     * @return The raw Map used for storing attributes. Will be null if the object does not have
     * attributes and will be empty if no attributes have been set.
     */
    Map getAttributeMap();

    /**
     * Compares two sets of attributes. The order of both the attributes and their values are
     * ignored in the comparison.
     * @param that The second set of attributes to compare.
     * @return <code>true</code> if the sets contain identical attributes and values, false
     * otherwise.
     */
    boolean equals(Object that);

    /**
     * Calculates the hash code for this attribute set.
     * @return The hash to use for this object.
     */
    int hashCode();
}
