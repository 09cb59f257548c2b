package gov.drarorio.services.model;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

/**
 * Implementation of an entry in the directory under the server branch.
 *
 */
public class ServerImpl implements Server, Serializable {

    /**
     * The name of the object class for a server.
     */
    private static final String OBJECT_CLASS = "server";

    /**
     * The attributes retrieved from the search.
     */
    private Attributes attrs;

    /**
     * The server's X.509 certificates.
     */
    private X509Certificate[] certs;

    /**
     * Creates a new instance of a <code>ServerImpl</code>. Requires attributes to populate the
     * server-specific details.
     * 
     * @param attrs The attribute set to construct a server object from - may not be null. The set
     *            must have an objectclass attribute whose value is "server" (case-insensitive).
     * @throws IllegalArgumentException Attributes object reference could not be resolved or the
     *             attributes do not represent a server.
     * @throws IllegalStateException The certificates contained in the attribute set could not be
     *             decoded.
     */
    public ServerImpl(Attributes attrs) {

        if (attrs == null) {
            throw new IllegalArgumentException("Attributes argument may not be null.");
        }

        // The objectclass value "server" is matched ignoring case.
        if (attrs.containsValue("objectclass", OBJECT_CLASS) == false) {
            throw new IllegalArgumentException("Attributes provided do not represent a server.");
        }

        this.attrs = attrs;

        // The lowercased key matches however the directory cased this attribute name.
        Set certSet = attrs.getAttributeValues("usercertificate;binary");
        // No certificate values leaves certs null, as the Server contract allows.
        if (certSet != null) {
            String[] certStrings = (String[]) certSet.toArray(new String[certSet.size()]);

            try {
                this.certs = decode(certStrings);
            } catch (CertificateException ex) {
                // The unchecked wrapper keeps the CertificateException as its cause.
                IllegalStateException iex = new IllegalStateException(
                        "X.509 certificates could not be decoded.");
                iex.initCause(ex);
                throw iex;
            }
        }
    }

    public String getName() {
        // Returns the first cn value; it can be null if the entry has no cn, whatever the
        // interface says.
        return this.attrs.getAttributeValue("cn");
    }

    public X509Certificate[] getCertificates() {
        return this.certs;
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
            // getBytes uses the platform charset, which is sufficient because Base64 text is
            // ASCII.
            byte[] certBytes = decoder.decode(toDecode[i].getBytes());
            ByteArrayInputStream is = new ByteArrayInputStream(certBytes);
            certs[i] = (X509Certificate) certFactory.generateCertificate(is);
        }

        return certs;
    }
}
