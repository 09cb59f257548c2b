package gov.drarorio.services.ldap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a distinguished name of an LDAP entry, supports multi-valued RDNs
 */
public class DistinguishedName {

    /*
     * A map of the DN components, each componentName key maps to a List of values,
     * a hash is used here for performance in the case of lookups on large DNs
     */

    private Map componentMap = new HashMap();
    /**
     * The original string is kept unchanged; the map holds only parsed, lowercased names.
     */
    private String dn;

    /**
     * Construct a DistinguishedName object with the given DN string
     *
     * @param dn - A distinguished name string
     * @throws IllegalArgumentException if the dn parameter represents an invalid DN
     */
    public DistinguishedName(String dn) throws IllegalArgumentException {

        // Null or empty input is rejected before splitting.
        if (dn == null || dn.length() < 1) {
            throw new IllegalArgumentException("Invalid distinguished name: " + dn);
        }

        // A plain comma split: escaped commas or quoted values containing commas are not supported
        // and cause rejection or wrong pieces.
        String[] components = dn.split(",");

        // At least two components are required, so a single RDN such as "cn=x" is rejected.
        if (components.length < 2) {
            throw new IllegalArgumentException("Invalid distinguished name: " + dn);
        }

        for (int i = 0; i < components.length; i++) {
            String component = components[i].trim();
            // Each component must have exactly one '='; a value containing '=' makes the DN
            // invalid.
            String[] nameValue = component.split("=");

            if (nameValue.length != 2) {
                throw new IllegalArgumentException("Invalid distinguished name: " + dn);
            }

            // Names are lowercased so lookups ignore case; values keep their case.
            String name = nameValue[0].trim().toLowerCase();
            String value = nameValue[1].trim();

            // Repeated names add to one list in input order; for "ou=a,ou=b", ou maps to [a, b].
            if (!componentMap.containsKey(name)) {
                List values = new ArrayList();
                values.add(value);
                componentMap.put(name, values);

            } else {
                List values = (List) componentMap.get(name);
                values.add(value);
            }
        }

        this.dn = dn;
    }

    /**
     * Get the component names for the DN
     *
     * @return A set of Strings containing the component names for the DN
     */
    public Set getComponentNames() {
        // Returns the live key set of the internal map.
        return componentMap.keySet();
    }

    /**
     * Get the first value for the given component of the DN (case insensitive component name)
     *
     * @param component - The name of the component to get the value for
     * @return The first value of the first occurrence of the given component or null if
     *         the component does not exist
     */
    public String getComponentValue(String component) {
        // The argument is lowercased to match stored names; a null argument throws
        // NullPointerException.
        List values = (List) componentMap.get(component.toLowerCase());

        if (values != null) {
            // Each stored list has at least one value, so index 0 is always present.
            return (String) values.get(0);
        }

        return null;
    }

    /**
     * Get all of the values for the given component of the DN (case insensitive component name)
     *
     * @param component - Returns all of the values for the given DN component or null if
     *                  the component does not exist
     * @return A List of values for the given compoent
     */
    public List getComponentValues(String component) {
        // Returns the internal list, so changes made by the caller affect this object.
        return (List) componentMap.get(component.toLowerCase());
    }

    /**
     * Get the complete DN string
     *
     * @return The complete DN string
     */
    public String getName() {
        return dn;
    }

    /**
     * Get the complete DN string
     *
     * @return The complete DN string
     */
    public String toString() {
        return dn;
    }
}
