package gov.drarorio.services.model;

/**
 * Represents the name of the organization a person is associated with.
 *
 */
public interface Organization {

    /**
     * Gets the name of the organization.
     *
     * @return The name of an organization.
     */
    String getName();
}
