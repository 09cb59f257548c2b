package gov.drarorio.services.keystore;

import java.io.File;

/**
 * The default implementation of {@link TrustStoreAccessStrategy} which
 * is simple wrapper around the provided configuration properties
 */
public class SimpleTrustStoreAccessStrategy implements TrustStoreAccessStrategy {

    /**
     * Set only after the path is checked to exist at construction time.
     */
    private File store;
    /**
     * Transient, so the password is not written when the object is serialized.
     */
    private transient char[] storePassword;
    /**
     * Default type, kept when the constructor is given a null type.
     */
    private String storeType = "JKS";

    /**
     * Create a new instance
     *
     * @param storeFile     the {@link java.security.KeyStore} path (cannot be null)
     * @param storeType     the {@link java.security.KeyStore} type (null to use as the default)
     * @param storePassword the {@link java.security.KeyStore} password (cannot be null)
     */
    public SimpleTrustStoreAccessStrategy(String storeFile, String storeType, String storePassword) {
        if (storeFile == null) {
            throw new IllegalArgumentException("storeFile argument cannot be null.");
        }

        // The path is checked once here; later deletion of the file is not detected.
        File possibleStore = new File(storeFile);
        if (!possibleStore.exists()) {
            throw new IllegalArgumentException("keystore does not exist at " + storeFile);
        }

        this.store = possibleStore;

        // Checked after the store file, so a missing file is reported first even if the password
        // is null too.
        if (storePassword == null) {
            throw new IllegalArgumentException("storePassword argument cannot be null.");
        }

        this.storePassword = storePassword.toCharArray();

        if (storeType != null) {
            this.storeType = storeType;
        }

    }

    public File getStore() {
        return store;
    }

    public String getStoreType() {
        return storeType;
    }

    public char[] getStorePassword() {
        // Returns the internal array rather than a copy, as the interface requires.
        return storePassword;
    }
}
