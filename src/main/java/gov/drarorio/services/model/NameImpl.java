package gov.drarorio.services.model;

import java.io.Serializable;

/**
 * Name accessors read straight from the shared attribute set; each returns the first stored value
 * or null.
 */
public class NameImpl implements Name, Serializable {

    /** The name of the object class for a person object in the directory. */
    private static final String OBJECT_CLASS = "person";

    /** The attributes retrieved from the search. */
    private Attributes attrs;

    /**
     * Creates a new instance of a <code>NameImpl</code>. Requires attributes to populate the
     * person-specific details.
     *
     * @param attrs The attribute set to construct a name object from - may not be null. The set
     *            must have an objectclass attribute whose value is "person" (case-insensitive).
     *
     * @throws IllegalArgumentException Attributes object reference could not be resolved or the
     *             attributes do not represent a person.
     */
    public NameImpl(Attributes attrs) {

        if (attrs == null) {
            throw new IllegalArgumentException("Attributes argument may not be null.");
        }

        if (attrs.containsValue("objectclass", OBJECT_CLASS) == false) {
            throw new IllegalArgumentException(
                    "Attributes provided do not represent a person.");
        }

        this.attrs = attrs;
    }

    public String getDisplayName() {
        return this.attrs.getAttributeValue("displayname");
    }

    public String getGivenName() {
        return this.attrs.getAttributeValue("givenname");
    }

    public String getInitials() {
        return this.attrs.getAttributeValue("initials");
    }

    public String getMiddleName() {
        return this.attrs.getAttributeValue("middlename");
    }

    public String getSurname() {
        return this.attrs.getAttributeValue("sn");
    }

    /**
     * Parts are joined with single spaces; a missing given name leaves a leading space, for
     * example " Q Smith", and no parts give "".
     */
    public String getFullName() {

        StringBuffer fullName = new StringBuffer();

        String givenName = this.attrs.getAttributeValue("givenname");
        if (givenName != null) {
            fullName.append(givenName);
        }

        String middleName = this.attrs.getAttributeValue("middlename");
        if (middleName != null) {
            fullName.append(" ").append(middleName);
        }

        String surname = this.attrs.getAttributeValue("sn");
        if (surname != null) {
            fullName.append(" ").append(surname);
        }

        return fullName.toString();
    }
}
