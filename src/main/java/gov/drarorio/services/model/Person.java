package gov.drarorio.services.model;

import java.security.cert.X509Certificate;

/**
 * This interface defines the result contract for a person lookup operation.
 *
 */
public interface Person {

    /**
     * Get the value of an attribute from this Person by simply returning the "raw" value of the
     * attribute associated with the person. The utility of this method should be self-evident - if
     * the person object does not contain a direct accessor for the value, it can be retrieved using
     * this method.
     * 
     * @param attributeName The name (as represented in the directory) of the attribute for which we
     *            want to retireve a value.
     * @return The value on this person associated with the specified attribute. May be null if the
     *         person does not have a value associated with the specified attribute, the attribute
     *         name does not exist in the directory, or null was passed in as the attribute name.
     */
    String getAttributeByName(String attributeName);

    /**
     * Get the values of an attribute from this Person by simply returning the "raw" values of the
     * attribute associated with the person. The utility of this method should be self-evident - if
     * the person object does not contain a direct accessor for the value, it can be retrieved using
     * this method.
     *
     * @param attributeName The name (as represented in the directory) of the attribute for which we
     *            want to retireve values.
     * @return The value on this person associated with the specified attribute. May be null if the
     *         person does not have any values associated with the specified attribute, the
     *         attribute name does not exist in the directory, or null was passed in as the
     *         attribute name.
     */
    String[] getAttributesByName(String attributeName);

    /**
     * Gets the person's name - the handle by which they want to be known.
     *
     * @return The person's name. Will return null if the person does not have a name on his record
     *         or it is not defined in the directory.
     */
    Name getName();

    /**
     * Gets the person's unsecured telephone number.
     * 
     * @return A telephone number in the format reflected in the directory.
     */
    String getUnsecurePhoneNumber();

    /**
     * Gets the AIN (employee number) for this person.
     *
     * @return The AIN for this person or null if it is not defined in the directory.
     */
    String getAIN();

    /**
     * Gets the CWEID for this person.
     *
     * @return The CWEID for this person or null if it is not defined in the directory.
     */
    String getCWEID();

    /**
     * Gets the notes users ID for this person.
     * @return The notes user ID for this person or null if it is not defined in the directory.
     */
    String getNotesID();

    /**
     * Gets the room number of the person.
     *
     * @return The person's room number, null if not defined.
     */
    String getRoomNumber();

    /**
     * Get the person's X.509 certificates.
     * 
     * @return The person's X.509 certificates or null if none were found.
     */
    X509Certificate[] getCertificates();

    /**
     * Gets the ICEmail for this person.
     *
     * @return The ICEmail for this person or null if it is not defined in the directory.
     */
    String getICEmail();

    /**
     * Gets the building name of the person.
     *
     * @return The person's building name, null if not defined.
     */
    String getBuilding();

    /**
     * Gets the person's employee type.
     * 
     * @return The person's employee type, null if not defined.
     */
    String getEmployeeType();

    /**
     * Gets the person's organization.
     * 
     * @return The person's organization as represented in the directory or null if not defined in
     *         the directory.
     */
    Organization getOrganization();

    /**
     * Gets the person's secure telephone number.
     * 
     * @return A telephone number in the format reflected in the directory.
     */
    String getSecurePhoneNumber();

    /**
     * Gets the roles a person holds.
     * 
     * @return An array containing all the roles a person belongs to. Quite possibly null if the
     *         person does not hold a role.
     */
    String[] getRoles();
}
