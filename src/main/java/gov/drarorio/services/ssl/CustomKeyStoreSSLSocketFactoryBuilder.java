/*
 * Builds an SSLSocketFactory whose client key managers come from a keystore file described by a
 * KeyStoreAccessStrategy. The path, type and passwords are captured once in the constructor. Each
 * getSSLSocketFactory call reloads the keystore and initialises a fresh "SSL" context with null
 * trust managers and randomness, so the JSSE defaults supply those.
 */
package gov.drarorio.services.ssl;

import gov.drarorio.services.keystore.KeyStoreAccessStrategy;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class CustomKeyStoreSSLSocketFactoryBuilder implements SSLSocketFactoryBuilder {

    private String keyStore;

    private String keyStoreType;

    private transient char[] keyStorePassword;

    private transient char[] keyPassword;

    public CustomKeyStoreSSLSocketFactoryBuilder(KeyStoreAccessStrategy keyStoreStrategy) {
        // These values are copied at construction, so later changes to the strategy are not seen
        // by this builder.
        keyStore = keyStoreStrategy.getStore().getAbsolutePath();
        keyStoreType = keyStoreStrategy.getStoreType();
        keyStorePassword = keyStoreStrategy.getStorePassword();
        keyPassword = keyStoreStrategy.getKeyPassword();
    }

    public SSLSocketFactory getSSLSocketFactory() throws IOException, GeneralSecurityException {
        KeyManager[] kms = getKeyManagers();
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(kms, null, null);
        return context.getSocketFactory();
    }

    protected KeyManager[] getKeyManagers() throws IOException, GeneralSecurityException {
        KeyManagerFactory kmFact = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        FileInputStream fis = new FileInputStream(keyStore);
        KeyStore ks = KeyStore.getInstance(keyStoreType);
        try {
            ks.load(fis, keyStorePassword);
        } finally {
            fis.close();
        }
        // Without a separate key password, the keystore password is also used to unlock the
        // private keys.
        if (keyPassword == null) {
            kmFact.init(ks, keyStorePassword);
        } else {
            kmFact.init(ks, keyPassword);
        }
        return kmFact.getKeyManagers();
    }

}
