/*
 * Reads the key store location, password, type and key password from the standard javax.net.ssl
 * system properties on every call, so changes to those properties show up at the next call. Store,
 * password and type are required and throw IllegalStateException when unset or empty, while the
 * key password alone is optional.
 */
package gov.drarorio.services.keystore;

import java.io.File;

public class SystemPropertyKeyStoreAccessStrategy implements KeyStoreAccessStrategy {
    public File getStore() {
        final String property = System.getProperty("javax.net.ssl.keyStore");
        // An empty property counts as unset, the same as a missing one.
        if (property != null && property.length() >= 1) {
            return new File(property);
        }
        throw new IllegalStateException("javax.net.ssl.keyStore system property not found.");
    }

    public char[] getStorePassword() {
        final String property = System.getProperty("javax.net.ssl.keyStorePassword");
        if (property != null && property.length() >= 1) {
            // Each call builds a new char array from the property string.
            return property.toCharArray();
        }
        throw new IllegalStateException("javax.net.ssl.keyStorePassword system property not found.");
    }

    public String getStoreType() {
        final String property = System.getProperty("javax.net.ssl.keyStoreType");
        if (property != null && property.length() >= 1) {
            return property;
        }
        throw new IllegalStateException("javax.net.ssl.keyStoreType system property not found.");
    }

    /**
     * Returns null when unset, so callers fall back to the store password.
     */
    public char[] getKeyPassword() {
        final String property = System.getProperty("javax.net.ssl.keyPassword");
        if (property != null && property.length() >= 1) {
            return property.toCharArray();
        }
        return null;
    }
}
