package gov.drarorio.services.model;

import java.security.cert.X509Certificate;

/**
 * Provides accessors for a "server" representation in the person directory.
 *
 */
public interface Server {

    /**
     * Gets the name of the server.
     * 
     * @return The name of the server - will not be null.
     */
    String getName();

    /**
     * Gets the server certificate of the server object.
     * 
     * @return The server certificates - may be null.
     */
    X509Certificate[] getCertificates();
}
