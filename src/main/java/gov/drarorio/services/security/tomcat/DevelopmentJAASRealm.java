package gov.drarorio.services.security.tomcat;

import gov.drarorio.services.ldap.NameCallbackHandler;
import gov.drarorio.services.model.Attributes;

import java.security.Principal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.JAASRealm;
import org.apache.log4j.Logger;

/**
 * Customized JAAS <CODE>Realm</CODE> implementation that uses a local JAAS Login Module
 * that does not contact LDAP (for local development and testing only!)
 */
public class DevelopmentJAASRealm extends JAASRealm {
   private static Logger log = Logger.getLogger(DevelopmentJAASRealm.class);

   /** Descriptive information about this Realm implementation. */
   protected static final String info = "gov.drarorio.services.security.tomcat.DevelopmentJAASRealm/1.0";

   /** Descriptive information about this Realm implementation. */
   protected static final String name = "DevelopmentJAASRealm";

   /**
    * @param username
    * @param credential
    *
    * @return
    * @see org.apache.catalina.realm.JAASRealm#authenticate(java.lang.String, java.lang.String)
    */
   public Principal authenticate(String username, String credential) {

      // Check the specified username and credentials for reasonableness
      if ((username == null) || (username.length() < 1))
         return (null);

      // A realm configured without an application name looks up the "Tomcat" JAAS login
      // configuration entry.
      if (appName == null)
         appName = "Tomcat";

      if (log.isDebugEnabled())
         log.debug("Authenticating " + appName + " " + username);

      // Establish a LoginContext to use for authentication
      ClassLoader ocl = null;

      // The LoginContext must be built with this realm's class loader in force so the login module
      // classes resolve; the caller's loader is put back in the finally block.
      if (isUseContextClassLoader()) {
         ocl = Thread.currentThread().getContextClassLoader();
         Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
      }

      LoginContext loginContext = null;

      try {
         // Only the username goes to the handler; the credential argument is never passed on, so
         // this realm accepts any password.
         loginContext = new LoginContext(appName, new NameCallbackHandler(username));
      }
      catch (LoginException e) {
         log.debug(sm.getString("jaasRealm.loginException", username), e);
         return null;
      }
      finally {
         if (isUseContextClassLoader())
            Thread.currentThread().setContextClassLoader(ocl);
      }

      // Negotiate a login via this LoginContext
      Subject subject = null;

      try {
         loginContext.login();
         subject = loginContext.getSubject();

         // A login that succeeds but leaves no subject is still treated as a failure.
         if (subject == null) {
            if (log.isDebugEnabled())
               log.debug(sm.getString("jaasRealm.failedLogin", username));

            return (null);
         }
      }
      catch (AccountExpiredException e) {
         if (log.isDebugEnabled())
            log.debug(sm.getString("jaasRealm.accountExpired", username));
         return (null);
      }
      catch (CredentialExpiredException e) {
         if (log.isDebugEnabled())
            log.debug(sm.getString("jaasRealm.credentialExpired", username));
         return (null);
      }
      catch (FailedLoginException e) {
         if (log.isDebugEnabled())
            log.debug(sm.getString("jaasRealm.failedLogin", username));
         return (null);
      }
      catch (LoginException e) {
         log.debug(sm.getString("jaasRealm.loginException", username), e);
         return (null);
      }

      // Return the authenticated Principal for this user
      Principal principal = createPrincipal(subject);

      // A null result means no principal in the subject had a recognised user class.
      if (principal == null) {
         log.debug(sm.getString("jaasRealm.authenticateError", username));
         return (null);
      }

      if (log.isDebugEnabled())
         log.debug(sm.getString("jaasRealm.authenticateSuccess", username));

      return (principal);
   }

   /**
    * Create our principal objects
    *
    * @param subject
    *
    * @return
    *
    */
   protected Principal createPrincipal(Subject subject) {

      // Setup the authenticated Principal for this user
      String username = null;
      Set roles = new HashSet();
      Attributes attrs = null;
      // Every principal in the subject is scanned; a later user principal overwrites the username
      // taken from an earlier one.
      Iterator principals = subject.getPrincipals().iterator();

      while (principals.hasNext()) {
         Principal principal = (Principal) principals.next();

         // A complete custom principal is returned as is
         if (principal instanceof TomcatCustomUserPrincipal) {
            if (log.isDebugEnabled())
               log.debug("Found old TomcatCustomUserPrincipal " + principal);

            return (principal);
         }

         String principalClass = principal.getClass().getName();

         if (log.isDebugEnabled())
            log.info("Principal: " + principalClass + " " + principal);

         // The attributed principal is checked before the configured user classes, so its
         // attributes are kept even when its class is also listed there.
         if (principal instanceof AttributedUserPrincipal) {
            // We get here if things are working properly
            username = principal.getName();
            attrs = ((AttributedUserPrincipal) principal).getAttributes();
         }
         else if (userClasses.contains(principalClass))
            username = principal.getName();

         // A principal whose class is both a user class and a role class adds its name to both.
         if (roleClasses.contains(principalClass))
            roles.add(principal.getName());
      }

      // OK. We got it from our LoginModule class.
      if ((username != null) && (attrs != null) && (roles != null)) {

         // Use our own principal so that the user's attributes are kept
         return new TomcatCustomUserPrincipal(this, username, attrs, roles);
      }

      // Otherwise fall back to Tomcat's own principal type
      if ((username != null) && (roles != null)) {
         // Tomcat's principal takes a list of role names, so the set is copied into one;
         // duplicates are already gone.
         return new GenericPrincipal(this, username, null, Arrays.asList((String[]) roles.toArray(new String[roles.size()])));
      }

      if (username != null)
         return new GenericPrincipal(this, username, null);

      // Oops.
      return (null);
   }

   /**
    * Does this realm think the specified user is inthe specified role?
    *
    * @param principal
    * @param role
    *
    * @return
    * @see org.apache.catalina.realm.JAASRealm#hasRole(java.security.Principal,
    *      java.lang.String)
    */
   public boolean hasRole(Principal principal, String role) {

      // A null principal or role is always refused rather than thrown on.
      if ((principal == null) || (role == null)) {
         if (log.isDebugEnabled())
            log.error("No principal or role found.");

         return false;
      }

      if (log.isDebugEnabled())
         log.debug("Checking if Principal \"" + principal.getName() + "\" has role " + "\"" + role + "\"");

      // Custom principals are checked first because they also extend GenericPrincipal and would
      // otherwise match the next branch.
      if (principal instanceof TomcatCustomUserPrincipal) {
         // this is the normal flow through here

         TomcatCustomUserPrincipal customPrincipal = (TomcatCustomUserPrincipal) principal;

         if (log.isDebugEnabled())
            log.debug("User principal has (" + customPrincipal.getRoles().length + ") role Principal(s)");

         if (customPrincipal.hasRole(role)) {
            if (log.isDebugEnabled())
               log.debug("Matching role Principal found.");

            return true;
         }
      }
      else if (principal instanceof GenericPrincipal) {
         GenericPrincipal customPrincipal = (GenericPrincipal) principal;

         if (log.isDebugEnabled())
            log.debug("User principal has (" + customPrincipal.getRoles().length + ") role Principal(s)");

         if (customPrincipal.hasRole(role)) {
            if (log.isDebugEnabled())
               log.debug("Matching role Principal found.");

            return true;
         }
      }
      else {
         // We managed to get an invalid Principal.

         log.error("Principal passed to hasRole method was not an instance " + "of TomcatCustomUserPrincipal or GenericPrincipal.");

         return false;
      }

      if (log.isDebugEnabled())
         log.debug("Match for role \"" + role + "\" not found.");

      return (false);
   }
}
