/*
 * Builds a client SSL socket factory in three steps: the superclass's key managers are wrapped so
 * that an alias strategy picks the client key, a trust manager factory is loaded from the trust
 * store strategy's file, and both go into a fresh SSLContext. The inner key manager only changes
 * client alias choice and passes every other call to the manager it wraps. Each call to
 * getSSLSocketFactory reloads the trust store file and builds a new context.
 */
package gov.drarorio.services.ssl;

import gov.drarorio.services.keystore.AliasSelectionStrategy;
import gov.drarorio.services.keystore.KeyStoreAccessStrategy;
import gov.drarorio.services.keystore.TrustStoreAccessStrategy;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

/**
 * Builds client SSL socket factories that present the key whose alias the
 * {@link AliasSelectionStrategy} picks from those the key store offers, and that trust the
 * certificates of the given trust store.
 */
public class AliasForcingSSLSocketFactoryBuilder extends CustomKeyStoreSSLSocketFactoryBuilder {

    /**
     * Names the type, file and password of the trust store that is read on every
     * getSSLSocketFactory call.
     */
    private TrustStoreAccessStrategy trustStoreStrategy;

    /**
     * Shared by every key manager this builder wraps; it makes the final choice among the aliases
     * the key store offers.
     */
    private AliasSelectionStrategy aliasStrategy;

    /**
     * Create a new instance
     *
     * @param keyStoreStrategy   the key store holding the client keys
     * @param trustStoreStrategy the trust store holding the trusted certificates
     * @param aliasStrategy      picks the client key to present
     */
    public AliasForcingSSLSocketFactoryBuilder(KeyStoreAccessStrategy keyStoreStrategy,
            TrustStoreAccessStrategy trustStoreStrategy, AliasSelectionStrategy aliasStrategy) {
        super(keyStoreStrategy);
        this.trustStoreStrategy = trustStoreStrategy;
        this.aliasStrategy = aliasStrategy;
    }

    /**
     * The key manager array is changed in place, so the wrapped managers are the ones handed to
     * SSLContext.init below.
     */
    public SSLSocketFactory getSSLSocketFactory() throws IOException, GeneralSecurityException {
        KeyManager[] kms = getKeyManagers();
        // Only X509KeyManager entries can be wrapped; any other kind of key manager stays in the
        // array as it is.
        for (int i = 0; i < kms.length; i++) {
            if (kms[i] instanceof X509KeyManager) {
                kms[i] = new AliasForcingKeyManager((X509KeyManager) kms[i]);
            }
        }

        // The trust managers come only from this trust store, so a server whose chain does not
        // lead to one of its certificates fails the handshake.
        TrustManagerFactory tmFact = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore ts = KeyStore.getInstance(trustStoreStrategy.getStoreType());
        FileInputStream fis = new FileInputStream(trustStoreStrategy.getStore());
        // The stream is closed in finally, so a wrong password or a corrupt file that makes load
        // throw still releases the file.
        try {
            ts.load(fis, trustStoreStrategy.getStorePassword());
        } finally {
            fis.close();
        }
        tmFact.init(ts);

        SSLContext context = SSLContext.getInstance("SSL");
        // A null SecureRandom makes the context use the platform's default source of randomness.
        context.init(kms, tmFact.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    /**
     * Presents the client alias chosen by the alias strategy; everything else is handed on.
     */
    private class AliasForcingKeyManager implements X509KeyManager {

        private X509KeyManager keyManager;

        AliasForcingKeyManager(X509KeyManager keyManager) {
            this.keyManager = keyManager;
        }

        /**
         * The socket is ignored. Aliases for every requested key type are pooled before the
         * strategy picks one. For example, with key types RSA and EC, if RSA gives ["a", "b"] and
         * EC gives null, the strategy sees ["a", "b"]. An alias offered for two key types is
         * listed twice.
         */
        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            List available = new ArrayList();
            for (int i = 0; i < keyTypes.length; i++) {
                String[] aliases = keyManager.getClientAliases(keyTypes[i], issuers);
                if (aliases != null) {
                    available.addAll(Arrays.asList(aliases));
                }
            }
            return aliasStrategy.selectAlias(available);
        }

        /**
         * Listing aliases is left to the wrapped manager, so only the final client choice is
         * forced.
         */
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return keyManager.getClientAliases(keyType, issuers);
        }

        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return keyManager.getServerAliases(keyType, issuers);
        }

        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return keyManager.chooseServerAlias(keyType, issuers, socket);
        }

        public X509Certificate[] getCertificateChain(String alias) {
            return keyManager.getCertificateChain(alias);
        }

        public PrivateKey getPrivateKey(String alias) {
            return keyManager.getPrivateKey(alias);
        }
    }
}
