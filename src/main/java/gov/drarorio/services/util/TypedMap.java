package gov.drarorio.services.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Read-only view of a configuration map whose values are read as typed values. String values
 * are parsed; a key that is absent throws {@link IllegalArgumentException}.
 */
public class TypedMap {

    private Map values;

    /**
     * Create a new instance
     *
     * @param values the configuration values, for example a {@link java.util.Properties}
     */
    public TypedMap(Map values) {
        // The entries are copied, so later changes to the given map are not seen, though the
        // values themselves are shared. The defaults of a Properties are not entries and are not
        // copied.
        this.values = new HashMap(values);
    }

    /**
     * Get a value as a string.
     *
     * @param key the key to look up
     * @return the value as a string
     * @throws IllegalArgumentException if the key is absent
     */
    public String getString(String key) {
        return get(key).toString();
    }

    /**
     * Get a value as an array of strings; a stored array is returned as it is, any other value
     * as an array of one.
     *
     * @param key the key to look up
     * @return the values
     * @throws IllegalArgumentException if the key is absent
     */
    public String[] getStringArray(String key) {
        Object value = get(key);
        if (value instanceof String[]) {
            return (String[]) value;
        }
        // Any value that is not a String[], including other array types, becomes one element
        // holding its toString.
        return new String[]{value.toString()};
    }

    /**
     * Get a value as an integer.
     *
     * @param key the key to look up
     * @return the value as an integer
     * @throws IllegalArgumentException if the key is absent
     * @throws NumberFormatException if the value is not an integer
     */
    public Integer getInteger(String key) {
        // trim allows surrounding blanks: " 42 " gives 42.
        return Integer.valueOf(getString(key).trim());
    }

    /**
     * Get a value as a long.
     *
     * @param key the key to look up
     * @return the value as a long
     * @throws IllegalArgumentException if the key is absent
     * @throws NumberFormatException if the value is not a number
     */
    public Long getLong(String key) {
        return Long.valueOf(getString(key).trim());
    }

    /**
     * Get a value as a boolean: "true" in any case is true, anything else false.
     *
     * @param key the key to look up
     * @return the value as a boolean
     * @throws IllegalArgumentException if the key is absent
     */
    public Boolean getBoolean(String key) {
        // Boolean.valueOf never throws; "yes" and "1" both read as false.
        return Boolean.valueOf(getString(key).trim());
    }

    private Object get(String key) {
        Object value = values.get(key);
        // A key mapped to null counts as absent, just like a missing key.
        if (value == null) {
            throw new IllegalArgumentException("No value for '" + key + "'.");
        }
        return value;
    }
}
