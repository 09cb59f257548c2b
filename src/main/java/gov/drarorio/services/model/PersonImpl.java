package gov.drarorio.services.model;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

/**
 * Implementation of a person entry in the directory.
 *
 */
public class PersonImpl implements Person, Serializable {

    /** The name of the object class for a person object in the directory. */
    private static final String OBJECT_CLASS = "person";

    /** The attributes retrieved from the search. */
    private Attributes attrs;

    /** The person's naming information. */
    private Name name;

    /** The person's organization. */
    private Organization org;

    /** The person's X.509 certificates. */
    private X509Certificate[] certs;

    /**
     * Creates a new instance of a <code>PersonImpl</code>. Requires attributes to populate the
     * person-specific details.
     * 
     * @param attrs The attribute set to construct a person object from - may not be null. The set
     *            must have an objectclass attribute whose value is "person" (case-insensitive).
     * @throws IllegalArgumentException Attributes object reference could not be resolved or the
     *             attributes do not represent a person.
     * @throws IllegalStateException The certificates contained in the attribute set could not be
     *             decoded.
     */
    public PersonImpl(Attributes attrs) {

        if (attrs == null) {
            throw new IllegalArgumentException("Attributes argument may not be null.");
        }

        if (attrs.containsValue("objectclass", OBJECT_CLASS) == false) {
            throw new IllegalArgumentException("Attributes provided do not represent a person.");
        }

        this.attrs = attrs;

        // Create the person's name object.
        this.name = new NameImpl(attrs);

        // Create the organization object.
        this.org = new OrganizationImpl(attrs.getAttributeValue("assignedorganization"));

        // Create the certificates for the person.
        Set certSet = attrs.getAttributeValues("usercertificate;binary");
        // No certificates leaves certs null, as the Person contract allows.
        if (certSet != null) {
            String[] certStrings = (String[]) certSet.toArray(new String[certSet.size()]);

            try {
                this.certs = decode(certStrings);
            } catch (CertificateException ex) {
                // Decoding failures surface as an unchecked exception that keeps the original
                // cause.
                IllegalStateException iex = new IllegalStateException(
                        "X.509 certificates could not be decoded.");
                iex.initCause(ex);
                throw iex;
            }
        }
    }

    public String getAttributeByName(String attributeName) {
        return this.attrs.getAttributeValue(attributeName);
    }

    public String[] getAttributesByName(String attributeName) {

        Set values = this.attrs.getAttributeValues(attributeName);
        // getAttributeValues already returns null for empty sets; the size test is only a second
        // guard.
        if (values == null || values.size() == 0) {
            return null;
        } else {
            return (String[]) values.toArray(new String[values.size()]);
        }
    }

    public Name getName() {
        return this.name;
    }

    public String getUnsecurePhoneNumber() {

        return this.attrs.getAttributeValue("telephonenumber");
    }

    public String getAIN() {

        return this.attrs.getAttributeValue("employeenumber");
    }

    public String getCWEID() {

        return this.attrs.getAttributeValue("cweid");
    }

    public String getNotesID() {
        return this.attrs.getAttributeValue("notesid");
    }

    public String getRoomNumber() {

        return this.attrs.getAttributeValue("roomnumber");
    }

    public X509Certificate[] getCertificates() {
        return this.certs;
    }

    public String getICEmail() {

        return this.attrs.getAttributeValue("icemail");
    }

    public String getBuilding() {

        return this.attrs.getAttributeValue("buildingname");
    }

    public String getEmployeeType() {

        return this.attrs.getAttributeValue("employeetype");
    }

    public Organization getOrganization() {
        return org;
    }

    public String getSecurePhoneNumber() {

        return this.attrs.getAttributeValue("securetelephonenumber");
    }

    /**
     * Convert a set of strings representing Base64-encoded binary into X509Certificate objects.
     * 
     * @param toDecode The string array representing Base64-encoded binary to convert to X509
     *            Certificates.
     * @return An array of X509Certificates deserialized from the Base64 strings.
     * @throws CertificateException A requested cryptographic algorithm is not available in the
     *             environment.
     */
    private X509Certificate[] decode(String[] toDecode) throws CertificateException {

        Base64 decoder = new Base64();

        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        X509Certificate[] certs = new X509Certificate[toDecode.length];
        for (int i = 0; i < toDecode.length; i++) {
            byte[] certBytes = decoder.decode(toDecode[i].getBytes());
            ByteArrayInputStream is = new ByteArrayInputStream(certBytes);
            certs[i] = (X509Certificate) certFactory.generateCertificate(is);
        }

        return certs;
    }

    /**
     * Roles, static groups and dynamic groups are merged into a HashSet, so duplicates across them
     * collapse and the order is not defined. Lookups lowercase names, so "staticGroup" finds
     * "staticgroup".
     */
    public String[] getRoles() {

        Set allRoles = new HashSet();

        Set roles = this.attrs.getAttributeValues("role");
        if (roles != null && roles.size() > 0) {
            allRoles.addAll(roles);
        }

        Set staticGroups = this.attrs.getAttributeValues("staticGroup");
        if (staticGroups != null && staticGroups.size() > 0) {
            allRoles.addAll(staticGroups);
        }

        Set dynamicGroups = this.attrs.getAttributeValues("dynamicGroup");
        if (dynamicGroups != null && dynamicGroups.size() > 0) {
            allRoles.addAll(dynamicGroups);
        }

        // Null is returned instead of an empty array when the person has no roles.
        if (allRoles.size() > 0) {
            return (String[]) allRoles.toArray(new String[allRoles.size()]);
        } else {
            return null;
        }
    }
}
