package gov.drarorio.services.ldap;

import gov.drarorio.services.ssl.NetscapeSSLLDAPSocketFactory;
import gov.drarorio.services.ssl.SSLSocketFactoryBuilder;

import javax.security.auth.callback.CallbackHandler;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSocketFactory;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.log4j.Logger;

/**
 * Commons Pool factory producing LDAP connections over SSL that authenticate with SASL EXTERNAL,
 * so the identity comes from the client certificate.
 */
public class DirectoryConnectionPoolFactory implements PoolableObjectFactory {
    private static final Logger log = Logger.getLogger(DirectoryConnectionPoolFactory.class);

    private SSLSocketFactoryBuilder socketBuilder;
    private String serverHost;
    private int serverPort;

    /**
     * Constructor.
     *
     * @param socketBuilder The SSL Socket Factory used to produce authenticated connections to the LDAP Server
     * @param serverHost    The host of the LDAP server to create a connection to
     * @param serverPort    The port of the LDAP server to create a connection to
     */
    public DirectoryConnectionPoolFactory(SSLSocketFactoryBuilder socketBuilder, String serverHost, int serverPort) {
        this.socketBuilder = socketBuilder;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
    }

    /**
     * Creates an authenticated connection to the directory server,
     * as defined in the constructor.
     *
     * @return An authenticated {@link netscape.ldap.LDAPConnection}
     * @throws DirectoryServiceException When a connection can be established, but there is a problem
     *                                   making an authenticated connection
     */
    public Object makeObject() throws DirectoryServiceException {
        log.debug("Creating new directory connection");
        // Each connection gets its own socket factory built from the shared SSL builder.
        LDAPSocketFactory factory = new NetscapeSSLLDAPSocketFactory(socketBuilder);
        LDAPConnection conn = new LDAPConnection(factory);
        try {
            conn.connect(this.serverHost, this.serverPort);
            // EXTERNAL takes no DN or password; credentials come from the TLS client certificate.
            conn.authenticate(null, new String[]{"EXTERNAL"}, null, (CallbackHandler) null);
            // A connection that is not connected is fatal: the exception keeps it out of the pool.
            if (!conn.isConnected()) {
                String msg = "Unable to establish directory connection.  The exact cause " +
                        "is difficult to determine.  Check to make sure the directory " +
                        "server is up and that you can reach it from your server at " +
                        this.serverHost;
                log.fatal(msg);
                throw new DirectoryServiceException(msg);
            } else if (conn.isConnected() && !conn.isAuthenticated()) {
                String msg = "The directory connection to " + this.serverHost + "may not " +
                        "be authenticated. Due to an apparent " +
                        "bug in the Netscape LDAP SDK, it is not " +
                        "possible to accurately determine if the " +
                        "connection failed to authenticate or not. " +
                        "Your connection will likely continue to work " +
                        "properly despite receiving this message";
                log.warn(msg);
            }
            return conn;
        } catch (LDAPException ex) {
            // LDAP errors from connect or bind are wrapped so pool callers see one checked type.
            throw new DirectoryServiceException(ex);
        }

    }

    /**
     * Verifies that an LDAPConnection if connected and authenticated (bound)
     * according to the Directory Service.  Note that it is impossible to
     * know for sure if a directory connection is bound because of an apparent
     * bug in the LDAPConnection.isAuthenticated() method.
     *
     * @param ldapConnection An LDAPConnection instance
     * @return true if successfully tested the connection, false if the connection
     *         test failed
     */
    public boolean validateObject(Object ldapConnection) {
        // A null object fails validation instead of throwing.
        if (ldapConnection != null) {
            LDAPConnection connection = (LDAPConnection) ldapConnection;
            // Requires the authentication flag too, so connections that only warned at creation
            // may fail validation and be discarded by the pool.
            if (connection.isConnected() && connection.isAuthenticated()) {
                log.info("LDAPConnection passed validation.");
                return true;
            }
        }

        log.info("LDAPConnection failed validation.");
        return false;
    }

    /**
     * No per-borrow setup or per-return cleanup is needed; connections are reused unchanged.
     */
    public void activateObject(Object ldapConnection) throws Exception {
    }

    public void passivateObject(Object ldapConnection) throws Exception {
    }

    /**
     * Disconnects the LDAP connection if connected.
     *
     * @param ldapConnection A connection that implements {@link netscape.ldap.LDAPConnection}
     */
    public void destroyObject(Object ldapConnection) {
        // Null or already disconnected objects are ignored, so destroying twice is harmless.
        if (ldapConnection != null) {
            LDAPConnection connection = (LDAPConnection) ldapConnection;
            if (connection.isConnected()) {
                try {
                    log.debug("Closing directory connection");
                    connection.disconnect();
                } catch (LDAPException ex) {
                    // Disconnect failures are only logged because the connection is being
                    // discarded anyway.
                    log.info("Error closing directory connection.", ex);
                }
            }
        }

    }
}
