package gov.drarorio.services.keystore;

import java.io.File;

/**
 * Provides an access abstraction for an arbitrary {@link java.security.KeyStore} implementation.
 */
public interface TrustStoreAccessStrategy {

    /**
     * Get the {@link java.security.KeyStore} file.
     *
     * @return the file that holds the {@link java.security.KeyStore}
     */
    public File getStore();

    /**
     * Get the {@link java.security.KeyStore} type.
     *
     * @return the key store type
     */
    public String getStoreType();

    /**
     * Get the {@link java.security.KeyStore} password.
     * This method must not return a copy of the password array.
     *
     * @return the {@link java.security.KeyStore} password if available, null if not available
     */
    public char[] getStorePassword();
}
