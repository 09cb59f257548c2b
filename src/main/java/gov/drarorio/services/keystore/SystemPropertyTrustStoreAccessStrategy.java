/*
 * Reads the trust store location, password and type from the javax.net.ssl trust store system
 * properties on each call. The file and type throw IllegalStateException when unset or empty,
 * while a missing password yields null.
 */
package gov.drarorio.services.keystore;

import java.io.File;

public class SystemPropertyTrustStoreAccessStrategy implements TrustStoreAccessStrategy {
    public File getStore() {
        final String property = System.getProperty("javax.net.ssl.trustStore");
        // A missing or empty property falls through to the exception, and the returned File is not
        // checked for existence.
        if (property != null && property.length() >= 1) {
            return new File(property);
        }
        throw new IllegalStateException("javax.net.ssl.trustStore system property not found.");
    }

    /**
     * Returns null when unset, for a trust store that has no password.
     */
    public char[] getStorePassword() {
        final String property = System.getProperty("javax.net.ssl.trustStorePassword");
        if (property != null && property.length() >= 1) {
            return property.toCharArray();
        }
        return null;
    }

    public String getStoreType() {
        final String property = System.getProperty("javax.net.ssl.trustStoreType");
        if (property != null && property.length() >= 1) {
            return property;
        }
        throw new IllegalStateException("javax.net.ssl.trustStoreType system property not found.");
    }
}
