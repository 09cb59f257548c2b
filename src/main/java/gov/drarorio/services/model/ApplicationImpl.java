package gov.drarorio.services.model;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

/**
 * Implementation of an entry in the directory under the application branch.
 *
 */
public class ApplicationImpl implements Application, Serializable {

    /** The name of the object class for an application object in the directory. */
    private static final String OBJECT_CLASS = "application";

    /** The attributes retrieved from the search. */
    private Attributes attrs;

    /** The application's X.509 certificates. */
    private X509Certificate[] certs;

    /**
     * Creates a new instance of a <code>ApplicationImpl</code>. Requires attributes to populate
     * the application-specific details.
     * @param attrs The attribute set to construct an application object from - may not be null.
     * The set must have an objectclass attribute whose value is "application" (case-insensitive).
     * @throws IllegalArgumentException Attributes object reference could not be resolved or the
     * attributes do not represent an application.
     * @throws IllegalStateException The certificates contained in the attribute set could not be
     * decoded.
     */
    public ApplicationImpl(Attributes attrs) {

        if (attrs == null) {
            throw new IllegalArgumentException("Attributes argument may not be null.");
        }

        // The objectclass check ignores case, so "Application" also passes.
        if (attrs.containsValue("objectclass", OBJECT_CLASS) == false) {
            throw new IllegalArgumentException("Attributes provided do not represent an "
                        + "application.");
        }

        this.attrs = attrs;

        // Attribute names are lowercased by AttributesImpl, so this mixed-form key still matches
        // "userCertificate;binary".
        Set certSet = attrs.getAttributeValues("usercertificate;binary");
        // With no certificate values, certs stays null, which getCertificates passes on to
        // callers.
        if (certSet != null) {
            String[] certStrings = (String[]) certSet.toArray(new String[certSet.size()]);

            try {
                this.certs = decode(certStrings);
            } catch (CertificateException ex) {
                // The checked CertificateException is wrapped in an unchecked exception so the
                // constructor signature stays unchecked; initCause keeps the original failure in
                // the chain.
                IllegalStateException iex = new IllegalStateException("X.509 certificates could not be "
                        + "decoded.");
                iex.initCause(ex);
                throw iex;
            }
        }
    }

    public String getName() {
        // Only the first cn value in insertion order is returned when the entry has several.
        return this.attrs.getAttributeValue("cn");
    }

    public X509Certificate[] getCertificates() {
        return this.certs;
    }

    /**
     * Convert a set of strings representing Base64-encoded binary into X509Certificate objects.
     * @param toDecode The string array representing Base64-encoded binary to convert to X509
     * Certificates.
     * @return An array of X509Certificates deserialized from the Base64 strings.
     * @throws CertificateException A requested cryptographic algorithm is not available in the
     * environment.
     */
    private X509Certificate[] decode(String[] toDecode) throws CertificateException {

        // Every certificate string is Base64 text; decoding yields the DER or PEM bytes that the
        // X.509 factory parses.
        Base64 decoder = new Base64();

        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        // The output keeps the input order, one certificate per string.
        X509Certificate[] certs = new X509Certificate[toDecode.length];
        for (int i = 0; i < toDecode.length; i++) {
            byte[] certBytes = decoder.decode(toDecode[i].getBytes());
            ByteArrayInputStream is = new ByteArrayInputStream(certBytes);
            certs[i] = (X509Certificate) certFactory.generateCertificate(is);
        }

        return certs;
    }
}
