package gov.drarorio.services.security.tomcat;

import java.security.cert.X509Certificate;

import javax.security.auth.callback.Callback;

/**
 * JAAS callback used to pass around peer X.509 certificates when logging in a user connecting over an SSL
 * connection.
 */
public class X509Callback implements Callback {
   /** X-509 certificates */
   private X509Certificate [] certs;

   /**
    * Save reference to the certificates
    * @param certs
    */
   public void setCertificates(X509Certificate [] certs) {
      // The array itself is stored, so changes the caller makes later are seen by readers.
      this.certs = certs;
   }

   /**
    * Get reference to the certificates
    * @return
    */
   public X509Certificate [] getCertificates() {
      // Null until a handler sets it.
      return this.certs;
   }
}
