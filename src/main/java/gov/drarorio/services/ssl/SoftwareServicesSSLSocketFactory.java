package gov.drarorio.services.ssl;

import gov.drarorio.services.exception.ConfigurationException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory that hands every call on to the factory its builder makes. The factory is
 * built once, when this object is created.
 */
public class SoftwareServicesSSLSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory factory;

    /**
     * Create a new instance
     *
     * @param socketBuilder builds the factory that does the work
     * @throws ConfigurationException if the builder cannot build a factory
     */
    public SoftwareServicesSSLSocketFactory(SSLSocketFactoryBuilder socketBuilder) {
        try {
            // The factory is built once, here, so a bad key or trust store fails at construction
            // rather than at the first socket.
            factory = socketBuilder.getSSLSocketFactory();
        } catch (IOException ex) {
            // The checked IOException and GeneralSecurityException become the unchecked
            // ConfigurationException, with the cause kept.
            throw new ConfigurationException("Unable to build the SSL socket factory.", ex);
        } catch (GeneralSecurityException ex) {
            throw new ConfigurationException("Unable to build the SSL socket factory.", ex);
        }
    }

    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    /**
     * Without this override, SocketFactory's default no-argument createSocket throws
     * SocketException.
     */
    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    /**
     * Layers TLS over an existing socket; autoClose decides whether closing the TLS socket also
     * closes the one beneath it.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return factory.createSocket(socket, host, port, autoClose);
    }

    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }
}
