package gov.drarorio.services.model;

/**
 * Provides accessors to a person's common name.
 *
 */
public interface Name {

    /**
     * Get the person's middle name.
     *
     * @return The person's middle name. Will return null if the person does not have a middle name
     *         on his record or it is not defined in the directory.
     */
    String getMiddleName();

    /**
     * Get the person's initials.
     *
     * @return The person's initials. Will return null if the person does not have initials on his
     *         record or it is not defined in the directory.
     */
    String getInitials();

    /**
     * Get the person's given name.
     *
     * @return The person's given name. Will return null if the person does not have a given name on
     *         his record or it is not defined in the directory.
     */
    String getGivenName();

    /**
     * Get the person's name - the one they prefer to be displayed.
     *
     * @return The person's display name. Will return null if the person does not have a display
     *         name on his record or it is not defined in the directory.
     */
    String getDisplayName();

    /**
     * Get the person's given surname.
     *
     * @return The person's surname. Will return null if the person does not have a surname on his
     *         record or it is not defined in the directory.
     */
    String getSurname();

    /**
     * Gets the person's full name.
     * @return The person's full name, as stored in the directory.
     */
    String getFullName();
}
