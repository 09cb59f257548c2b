package gov.drarorio.services.model;

import java.security.cert.X509Certificate;

/**
 * Provides accessors for an "application" representation in the person directory.
 *
 */
public interface Application {

    /**
     * Gets the name of the application.
     * @return The name of the application - will not be null.
     */
    String getName();

    /**
     * Gets the server certificate of the application object.
     * @return The server certificates - may be null.
     */
    X509Certificate[] getCertificates();
}
