package gov.drarorio.services.security.tomcat;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * JAAS callback handler that answers an {@link X509Callback} with the client's certificate chain.
 */
public class X509CallbackHandler implements CallbackHandler {
   /** X-509 certificates */
   private X509Certificate [] certs;

   /**
    * Create a handler for the given chain
    * @param certs the client's certificates, its own first
    */
   public X509CallbackHandler(X509Certificate [] certs) {
      // The array is kept, not copied, so any change the caller makes before handle runs is seen.
      this.certs = certs;
   }

   /**
    * Answers every <CODE>X509Callback</CODE> with the certificates
    * @param callbacks
    * @throws UnsupportedCallbackException for any other callback
    */
   public void handle(Callback [] callbacks) throws IOException, UnsupportedCallbackException {
      for (int i = 0; i < callbacks.length; i++) {
         // An unsupported callback stops the loop; callbacks before it have already been answered,
         // and those after it are left untouched.
         if (callbacks[i] instanceof X509Callback)
            ((X509Callback) callbacks[i]).setCertificates(certs);
         else
            throw new UnsupportedCallbackException(callbacks[i]);
      }
   }
}
