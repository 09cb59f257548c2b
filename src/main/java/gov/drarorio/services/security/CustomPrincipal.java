package gov.drarorio.services.security;

/**
 * A principal that carries the attributes of the user it names.
 */
public interface CustomPrincipal {

    /**
     * Get the first value of an attribute.
     *
     * @param attrName the attribute name
     * @return the value, null if the attribute has none
     */
    public String getAttributeValue(String attrName);

    /**
     * Get all values of an attribute.
     *
     * @param attrName the attribute name
     * @return the values, null if the attribute has none
     */
    public String[] getAttributeValues(String attrName);

    /**
     * Get the names of all attributes.
     *
     * @return the attribute names
     */
    public String[] getAttributeNames();

    /**
     * Tell whether an attribute is present.
     *
     * @param attribute the attribute name
     * @return true if the attribute is present
     */
    public boolean contains(String attribute);

    /**
     * Tell whether an attribute holds a value.
     *
     * @param attribute the attribute name
     * @param value     the value to look for
     * @return true if the attribute holds the value
     */
    public boolean containsValue(String attribute, String value);
}
