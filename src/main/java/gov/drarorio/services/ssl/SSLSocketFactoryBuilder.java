/*
 * Single-method contract for supplying an SSLSocketFactory; building it may raise I/O or security
 * errors.
 */
package gov.drarorio.services.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocketFactory;

public interface SSLSocketFactoryBuilder {

    public SSLSocketFactory getSSLSocketFactory() throws IOException, GeneralSecurityException;

}
