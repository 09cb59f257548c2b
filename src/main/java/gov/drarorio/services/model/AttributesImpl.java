package gov.drarorio.services.model;

import gov.drarorio.services.util.HashCode;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Represents the generic attributes returned by the directory in response to a search. Attribute
 * names are stored lowercased and values are compared case-insensitively.
 *
 */
public class AttributesImpl implements Attributes, Serializable {

    /**
     * The raw attribute map used to store values. Actually maps attribute key (lowercased) to
     * values represented by a Set of Strings.
     */
    private Map attrs = new LinkedHashMap();

    /**
     * Names are stored lowercased, so "CN" and "cn" share one value set; a LinkedHashSet drops
     * duplicate values while keeping their first insertion order. Null arguments are ignored
     * silently.
     */
    public void addAttribute(String attribute, String value) {

        // Return if the any of the parameters are null.
        if (attribute == null || value == null) {
            return;
        }

        // See if the attribute already exists.
        if (this.attrs.containsKey(attribute.toLowerCase()) == false) {
            this.attrs.put(attribute.toLowerCase(), new LinkedHashSet());
        }

        // Get the value list and add the specified value.
        Set valueList = (Set) this.attrs.get(attribute.toLowerCase());
        valueList.add(value);
    }

    /**
     * A null or empty array adds nothing and does not create the key, so the attribute stays
     * absent.
     */
    public void addAttribute(String attribute, String[] values) {

        // Return if the any of the parameters are invalid.
        if (attribute == null || values == null || values.length <= 0) {
            return;
        }

        // See if the attribute already exists.
        if (this.attrs.containsKey(attribute.toLowerCase()) == false) {
            this.attrs.put(attribute.toLowerCase(), new LinkedHashSet());
        }

        // Get the value list and add the specified values.
        Set valueList = (Set) this.attrs.get(attribute.toLowerCase());
        for (int i = 0; i < values.length; i++) {
            valueList.add(values[i]);
        }
    }

    /**
     * This returns the live key set, so removing from it changes this object.
     */
    public Set getAttributeNames() {
        return this.attrs.keySet();
    }

    /**
     * The lookup lowercases the name and returns the live value set; an absent or empty set both
     * give null, so callers only need a null check.
     */
    public Set getAttributeValues(String attribute) {

        // Input parameter validation.
        if (attribute == null) {
            return null;
        }

        // Get the potential values for the specified attribute.
        Object potentialValues = this.attrs.get(attribute.toLowerCase());
        if (potentialValues == null) {
            return null;
        }

        // If we have no values to work with, get outta here.
        Set values = (Set) potentialValues;
        if (values.size() <= 0) {
            return null;
        }

        return values;
    }

    public String getAttributeValue(String attribute) {

        // Input parameter validation.
        if (attribute == null) {
            return null;
        }

        // Get the potential values for the specified attribute.
        Object potentialValues = this.attrs.get(attribute.toLowerCase());
        if (potentialValues == null) {
            return null;
        }

        // If we have no values to work with, get outta here.
        Set values = (Set) potentialValues;
        if (values.size() <= 0) {
            return null;
        }

        // The "single value" is the first one inserted, because the value sets keep insertion
        // order.
        return (String) values.iterator().next();
    }

    public boolean contains(String attribute) {

        // Input parameter validation.
        if (attribute == null) {
            return false;
        }

        Set keys = this.attrs.keySet();

        return keys.contains(attribute.toLowerCase());
    }

    public boolean containsValue(String attribute, String value) {

        // Input parameter validation.
        if (attribute == null || value == null) {
            return false;
        }

        // Get the value set for the specified attribute - if no values exist, we need to bomb.
        Object potentialValues = this.attrs.get(attribute.toLowerCase());
        if (potentialValues == null) {
            return false;
        } else {
            Set values = (Set) potentialValues;
            if (values == null || values.size() < 1) {
                return false;
            }

            Iterator iter = values.iterator();
            while (iter.hasNext()) {
                String storedValue = (String) iter.next();
                // Values match case-insensitively, for example "Person" matches "person".
                if (storedValue.equalsIgnoreCase(value)) {
                    return true;
                }
            }

            return false;
        }
    }

    public Map getAttributeMap() {
        return this.attrs;
    }

    /**
     * Equality compares names exactly but values ignoring case; each set's values are checked
     * against the other's, with the attribute counts acting as the size guard.
     */
    public boolean equals(Object that) {

        if (that == null) {
            return false;
        }

        if (this == that) {
            return true;
        }

        if (that instanceof AttributesImpl == false) {
            return false;
        }

        AttributesImpl thoseAttrs = (AttributesImpl) that;

        // Start with the numbers of attributes.
        if (thoseAttrs.getAttributeNames().size() != this.getAttributeNames().size()) {
            return false;
        }

        // Every value in this set must be found, ignoring case, among the values of the same
        // attribute in the other set, and the other way round; otherwise the sets are not
        // equivalent.
        Set attrNames = this.attrs.keySet();
        Iterator iter = attrNames.iterator();

        while (iter.hasNext()) {
            String attrName = (String) iter.next();
            Set attrValues = (Set) this.attrs.get(attrName);
            Iterator iter2 = attrValues.iterator();
            while (iter2.hasNext()) {
                String attrValue = (String) iter2.next();
                if (thoseAttrs.containsValue(attrName, attrValue) == false) {
                    return false;
                }
            }
            Set thoseValues = thoseAttrs.getAttributeValues(attrName);
            if (thoseValues != null) {
                iter2 = thoseValues.iterator();
                while (iter2.hasNext()) {
                    if (this.containsValue(attrName, (String) iter2.next()) == false) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * The hash ignores the order of names and values and the case of values, as equals() does.
     */
    public int hashCode() {

        int result = 23;

        Set attrNames = this.attrs.keySet();
        Iterator iter = attrNames.iterator();

        while (iter.hasNext()) {
            String attrName = (String) iter.next();
            Set attrValues = (Set) this.attrs.get(attrName);
            Set lowerCaseValues = new HashSet();
            Iterator iter2 = attrValues.iterator();
            while (iter2.hasNext()) {
                String attrValue = (String) iter2.next();
                lowerCaseValues.add(attrValue == null ? null : attrValue.toLowerCase());
            }
            result += HashCode.hash(HashCode.hash(23, attrName), lowerCaseValues);
        }

        return result;
    }
}
