package gov.drarorio.services.keystore;

/**
 * The default implementation of {@link KeyStoreAccessStrategy} which
 * is simple wrapper around the provided configuration properties
 */
public class SimpleKeyStoreAccessStrategy extends SimpleTrustStoreAccessStrategy
        implements KeyStoreAccessStrategy {

    /**
     * Transient, so a serialized copy carries no key password; it stays null when none was given.
     */
    private transient char[] keyPassword;

    /**
     * Create a new instance
     *
     * @param storeFile     the {@link java.security.KeyStore} path (cannot be null)
     * @param storeType     the {@link java.security.KeyStore} type (null to use as the default)
     * @param storePassword the {@link java.security.KeyStore} password (cannot be null)
     * @param keyPassword   the {@link java.security.KeyStore} key password (may be null to use the
     *                      store password)
     */
    public SimpleKeyStoreAccessStrategy(String storeFile, String storeType,
            String storePassword, String keyPassword) {
        super(storeFile, storeType, storePassword);

        // An empty key password is treated like null, so getKeyPassword returns null and callers
        // fall back to the store password.
        if (keyPassword != null && keyPassword.length() > 0) {
            this.keyPassword = keyPassword.toCharArray();
        }

    }

    /**
     * Get the {@link java.security.KeyStore} key password
     * or use the store password if this is null;
     *
     * @return the {@link java.security.KeyStore} key password
     */
    public char[] getKeyPassword() {
        // Returns the internal array, not a copy; clearing it clears the stored password.
        return keyPassword;
    }
}
