/*
 * Adapts the shared SSL socket factory to the Netscape LDAP SDK socket factory interfaces, so LDAP
 * connections get sockets built from the supplied SSLSocketFactoryBuilder. Socket creation
 * failures become LDAPException, and the factory always reports client authentication.
 */
package gov.drarorio.services.ssl;

import java.io.IOException;
import java.net.Socket;

import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSSLSocketFactoryExt;
import netscape.ldap.LDAPSocketFactory;

public class NetscapeSSLLDAPSocketFactory extends SoftwareServicesSSLSocketFactory implements LDAPSocketFactory,
        LDAPSSLSocketFactoryExt {

    public NetscapeSSLLDAPSocketFactory(SSLSocketFactoryBuilder socketBuilder) {
        super(socketBuilder);
    }

    public Socket makeSocket(String host, int port) throws LDAPException {
        try {
            return super.createSocket(host, port);
        } catch (IOException ex) {
            // The IOException is not attached to the LDAPException, only this fixed message.
            throw new LDAPException("Failed to create socket");
        }
    }

    public Object getCipherSuites() {
        return super.getSupportedCipherSuites();
    }

    /**
     * Always true, telling the LDAP SDK that client certificate authentication is in use.
     */
    public boolean isClientAuth() {
        return true;
    }

}
