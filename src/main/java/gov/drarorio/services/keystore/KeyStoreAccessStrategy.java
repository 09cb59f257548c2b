package gov.drarorio.services.keystore;

/**
 * KeyStore-specific implementation of {@link TrustStoreAccessStrategy}.
 * Provides extra functionality to retrieve a keystore password
 */
public interface KeyStoreAccessStrategy extends TrustStoreAccessStrategy {

    /**
     * A Keystore specific method to get the password used to
     * read the Private key from its container.
     *
     * @return the key password, null if the container does not have a key password separate from the
     * store password.
     */
    public char[] getKeyPassword();
}
