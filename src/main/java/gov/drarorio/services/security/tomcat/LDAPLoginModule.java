package gov.drarorio.services.security.tomcat;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.ldap.SearchParametersImpl;
import gov.drarorio.services.ldap.SearchScope;
import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.security.login.AbstractBaseLDAPLoginModule;
import gov.drarorio.services.util.TypedMap;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.LoginException;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Tomcat JAAS login module that looks up user and load permission information
 * externally via an LDAP connection
 */
public class LDAPLoginModule extends AbstractBaseLDAPLoginModule {
   private static final Logger log = Logger.getLogger("Tomcat LDAP Authenticator");
   private TypedMap config;
   private Pattern cnPattern = Pattern.compile("cn=([^,]+)", Pattern.CASE_INSENSITIVE);

   /**
    * Establish a subject for the login to operate against by matching the subject's X.509 certificate
    * against the LDAP directory entries.
    *
    * @param callbackHandler the <CODE>CallbackHandler</CODE> that will give us the X.509 certificate of the subject to be logged in.
    *
    * @return the DN of the subject in the directory matching the X.509 certificate that the subject used to authenticate.
    *
    * @throws javax.security.auth.login.LoginException if the subject could not be logged in for any reason.
    */
   protected String getSubjectDN(CallbackHandler callbackHandler)
                          throws LoginException {
      // A single callback is sent, and the handler must fill it with the peer's certificate chain.
      X509Callback[] callbacks = new X509Callback[] { new X509Callback() };

      try {
         callbackHandler.handle(callbacks);
      }
      catch (UnsupportedCallbackException ex) {
         log.error("X509Callback not found.");

         LoginException le = new LoginException();
         le.initCause(ex);
         throw le;
      }
      catch (IOException ex) {
         LoginException le = new LoginException();
         le.initCause(ex);
         throw le;
      }

      // This assumes the handler set the certificates; if it left them null, the loop below
      // throws.
      X509Certificate[] certs = callbacks[0].getCertificates();

      String subjectDN = null;

      Base64 decoder = new Base64();

      // Try each presented certificate until one matches a directory entry
      for (int i = 0; (i < certs.length) && (subjectDN == null); i++) {
         String subjectName = certs[i].getSubjectX500Principal().getName();

         try {
            // The validity check comes before the lookup, so an expired or not yet valid
            // certificate fails the login without a directory search.
            certs[i].checkValidity();

            Matcher matcher = cnPattern.matcher(subjectName);
            String commonName = null;

            // Only the first CN in the subject name is used; with no CN at all, the login is
            // abandoned instead of trying the next certificate.
            if (matcher.find())
               commonName = matcher.group(1);
           else {
               String msg = "Could not locate common name on user's certificate." + "  Abandoning authentication for this user";

               log.error(msg);

               throw new LoginException(msg);
            }

            if (log.isDebugEnabled())
               log.debug("Certificate common name is '" + commonName + "'");

            String[] returnAttrs = new String[] { config.getString("certificateAttribute") };

            // Example: a CN "a*b" becomes "a\2ab" in the filter, so it cannot act as a wildcard.
            // The object class filter is added without escaping and must already be a complete
            // filter.
            String filter = "(&(" + config.getString("commonNameAttribute") + "=" + escapeFilterValue(commonName) + ")" + config.getString("objectClassFilter") + ")";

            if (log.isDebugEnabled())
               log.debug("User attributes search filter is '" + filter + "'");

            SearchParametersImpl params = new SearchParametersImpl(config.getString("subjectBaseDN"));
            params.setSearchScope(SearchScope.getInstance(config.getString("subjectSearchScope")));
            params.setTimeout(config.getInteger("timeout"));
            params.setMaxResults(config.getInteger("maxSearchResults"));
            params.setFollowReferrals(config.getBoolean("followReferrals"));
            params.setFilter(filter);
            params.setReturnAttributes(returnAttrs);

            // Search backend
            log.info("About to call getLocator().search");

            Attributes[] attrs = getLocator().search(params);

            log.info("Returned from call to getLocator().search()");

            Set results = new HashSet();

            if (attrs != null) {
               for (int j = 0; j < attrs.length; j++) {
                  // This assumes every returned entry includes the certificate attribute; a null
                  // set would throw here.
                  Set encodedCerts = attrs[j].getAttributeValues(config.getString("certificateAttribute"));

                  for (Iterator iter = encodedCerts.iterator(); iter.hasNext();) {
                     String encodedCert = (String) iter.next();

                     // Compare the stored Base64 certificate with the presented one byte for byte
                     byte[] cert = decoder.decode(encodedCert.getBytes());

                     try {
                        if (Arrays.equals(certs[i].getEncoded(), cert)) {
                           results.add(attrs[j].getAttributeValue("dn"));
                        }
                     }
                     catch (CertificateEncodingException ex) {
                        String msg =
                           "CertificateEncodingException thrown while converting X.509 "
                           + "certificate object to a byte[] array.  This is rare and will be "
                           + "ignored so processing may continue.";

                        // Logged only; processing continues
                        log.error(msg, ex);
                     }
                  }
               }
            }

            // Need to ensure that one and only one matching user was found.
            // Otherwise we are in trouble (more than one user may be
            // playing the same role -- will be a problem when we do
            // authorization).
            if (results.size() == 1) {
               if (log.isDebugEnabled()) {
                  log.debug("Subject result is " + results.iterator().next());
                  log.debug("Occured in LDAPLoginModule.");
               }

               subjectDN = (String) results.iterator().next();
            }
            else if (results.size() == 0) {
               String msg =
                  "No directory entry was found containing a certificate "
                  + "matching the subject to be authenticated's certificate. "
                  + "The user will not be authenticated.";

               log.info(msg);

               throw new LoginException(msg);
            }
            else if (results.size() > 1) {
               String msg =
                  "More than one matching subject attribute or more than one "
                  + "matching entry was found in the directory "
                  + "for " + subjectName + "'s certificate. "
                  + "Unable to decide what to " + "do with multiple matching "
                  + "attributes / entries. "
                  + "The user will not be authenticated.";

               log.warn(msg);

               throw new LoginException(msg);
            }
         }
         catch (DirectoryServiceException ex) {
            String msg = "Error searching directory for " + subjectName + "'s certificate.";

            log.error(msg, ex);

            throw new LoginException(msg);
         }
         catch (CertificateExpiredException ex) {
            String msg = subjectName + "'s certificate has expired.";

            log.info(msg, ex);

            // Both expiry and not-yet-valid become CredentialExpiredException so the realm can
            // report them as expired credentials.
            throw new CredentialExpiredException(msg);
         }
         catch (CertificateNotYetValidException ex) {
            String msg = subjectName + "'s certificate is not yet valid.";

            log.info(msg, ex);

            throw new CredentialExpiredException(msg);
         }
      }

      // Null here only when the certificate array is empty.
      return subjectDN;
   }

   /**
    * Escape characters that have a special meaning in an LDAP search filter value.
    * @param value
    * @return
    */
   private static String escapeFilterValue(String value) {
      // Escapes follow the LDAP filter rules: backslash, asterisk, parentheses and NUL become a
      // backslash plus two hex digits.
      StringBuilder sb = new StringBuilder(value.length());

      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);

         switch (c) {
            case '\\':
               sb.append("\\5c");
               break;
            case '*':
               sb.append("\\2a");
               break;
            case '(':
               sb.append("\\28");
               break;
            case ')':
               sb.append("\\29");
               break;
            case '\0':
               sb.append("\\00");
               break;
            default:
               sb.append(c);
         }
      }

      return sb.toString();
   }

   /**
    * Override so that we can process property names with multiple values
    * @param options
    * @return
    */
   protected TypedMap getConfig(Map options) {
      // The options are copied into a new map so they can be changed without touching the caller's
      // map.
      Map modifiableMap = new HashMap(options);

      /*
           * Fix up anything that servers multivalued keys
           */
      {
         String attrName = "subjectNameAttributeList";
         String list = (String) modifiableMap.get(attrName);
         // The option is required: if it is missing, split throws. Example: "uid;mail" becomes
         // {"uid","mail"}.
         modifiableMap.put(attrName, list.split(";"));
      }

      TypedMap config = new TypedMap(modifiableMap);

      // Stored in a field because getSubjectDN reads search settings from it, so this must run
      // before any login attempt.
      this.config = config;

      return config;
   }

   /**
    * Get subject's role principals.  We return our custom impl.
    *
    * @param userRoleNames
    *
    * @return
    *
    */
   protected Collection getRolePrincipals(Collection userRoleNames) {
      Collection principals = new HashSet();

      for (Iterator iter = userRoleNames.iterator(); iter.hasNext();) {
         String role = (String) iter.next();

         // Duplicate role names collapse only if RolePrincipal equality goes by name.
         principals.add(new RolePrincipal(role));
      }

      return principals;
   }

   /**
    * Override so that we can create our custom Principal
    * @param subjectName
    * @param attrs
    * @return
    */
   protected Collection getSubjectPrincipals(String subjectName, Attributes attrs) {
      Collection principals = new HashSet();

      // Always an attributed principal, so the realm can keep the user's attributes.
      AttributedUserPrincipal subjectPrincipal = new AttributedUserPrincipal(subjectName, attrs);
      principals.add(subjectPrincipal);

      return principals;
   }

}
