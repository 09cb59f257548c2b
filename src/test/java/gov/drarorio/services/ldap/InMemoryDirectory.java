/*
 * Runs the tests' LDAP directory, UnboundID's in-memory server, over LDAPS on localhost, and reads
 * test certificates from the client key store. start builds the server once and keeps it in a
 * static field, so every test class in the JVM shares one loaded directory. TLS requires a client
 * certificate. A SASL EXTERNAL handler then binds the connection as the DN taken from that
 * certificate's subject.
 */
package gov.drarorio.services.ldap;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLSocket;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.InMemorySASLBindHandler;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustStoreTrustManager;

/**
 * The tests' directory: UnboundID's in-memory server on localhost:10636 over TLS, demanding a
 * client certificate signed by the test CA and binding SASL EXTERNAL as the certificate's subject.
 * Started once per test JVM from directory.ldif.
 */
public class InMemoryDirectory {

    /**
     * Paths are relative, so the tests must run with the project root as the working directory.
     */
    public static final String SSL_DIR = "src/test/resources/ssl/";
    public static final char[] PASSWORD = "changeit".toCharArray();
    public static final int PORT = 10636;

    /**
     * Set only by start, under the class lock; non-null means the server is already listening.
     */
    private static InMemoryDirectoryServer server;

    /** The certificate of a key in the test client store, client.p12. */
    public static X509Certificate certificate(String alias) throws Exception {
        // Reloads client.p12 on each call; an unknown alias gives null rather than an exception.
        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(SSL_DIR + "client.p12");
        try {
            store.load(in, PASSWORD);
        } finally {
            in.close();
        }
        return (X509Certificate) store.getCertificate(alias);
    }

    /**
     * Synchronized and guarded by the null check, so several test classes can call it and the
     * server is built and loaded only once.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=US");
        // A null schema turns off schema checking, so the LDIF entries load without needing schema
        // definitions.
        config.setSchema(null);
        // The server presents the "server" key from server.p12 and checks client chains against
        // trust.p12. The last argument, true, also makes it check certificate validity dates.
        SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(SSL_DIR + "server.p12", PASSWORD, "PKCS12", "server"),
                new TrustStoreTrustManager(new File(SSL_DIR + "trust.p12"), PASSWORD, "PKCS12", true));
        // The two final true arguments make the listener request and also require a client
        // certificate, so a client that presents none cannot connect.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps",
                InetAddress.getByName("localhost"), PORT, ssl.createSSLServerSocketFactory(), null, true, true));
        config.addSASLBindHandler(new InMemorySASLBindHandler() {
            public String getSASLMechanismName() {
                return "EXTERNAL";
            }

            public BindResult processSASLBind(InMemoryRequestHandler handler, int messageID, DN bindDN,
                    ASN1OctetString credentials, List<Control> controls) {
                try {
                    SSLSocket socket = (SSLSocket) handler.getClientConnection().getSocket();
                    // The first peer certificate is the client's own, so its subject becomes the
                    // bound identity.
                    X509Certificate cert = (X509Certificate) socket.getSession().getPeerCertificates()[0];
                    handler.setAuthenticatedDN(new DN(cert.getSubjectX500Principal().getName()));
                    return new BindResult(messageID, ResultCode.SUCCESS, null, null, null, null);
                } catch (Exception ex) {
                    return new BindResult(messageID, ResultCode.INVALID_CREDENTIALS, ex.toString(), null, null, null);
                }
            }
        });
        server = new InMemoryDirectoryServer(config);
        // The true argument clears existing entries before the LDIF import.
        server.importFromLDIF(true, "src/test/resources/directory.ldif");
        server.startListening();
    }
}
