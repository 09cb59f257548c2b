package gov.drarorio.services.model;

import java.io.Serializable;

/**
 * Holds the name of the organization a person is assigned to.
 *
 */
public class OrganizationImpl implements Organization, Serializable {

    /** The name of the organization associated with this organization object. */
    private String orgName;

    /**
     * The name may be null when the entry has no assigned organization; it is stored as given.
     */
    public OrganizationImpl(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Gets the name of the organization.
     *
     * @return The name of an organization.
     */
    public String getName() {
        return this.orgName;
    }
}
