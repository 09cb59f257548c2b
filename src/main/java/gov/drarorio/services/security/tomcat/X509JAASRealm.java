/*
 * Authenticates an X509 client certificate chain through a JAAS login and turns the resulting
 * Subject into a Tomcat principal, then answers role checks against that principal. authenticate
 * checks the chain, builds a LoginContext with an X509CallbackHandler over the certificates, logs
 * in, and hands the Subject to createPrincipal. createPrincipal picks a username, optional
 * attributes and roles from the Subject's principals and wraps them in a TomcatCustomUserPrincipal
 * or GenericPrincipal. hasRole delegates to whichever of those two types it receives. Every
 * authentication failure is logged and returned as null rather than thrown.
 */
package gov.drarorio.services.security.tomcat;

import gov.drarorio.services.model.Attributes;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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

public class X509JAASRealm extends JAASRealm {

	private static Logger log = Logger.getLogger(X509JAASRealm.class);

	/**
     * Descriptive information about this Realm implementation.
     */
    protected static final String info = "gov.drarorio.services.security.tomcat.X509JAASRealm/1.0";

    protected static final String name = "X509JAASRealm";


    /**
     * Return the Principal associated with the specified chain of X509
     * client certificates.  If there is none, return <code>null</code>.
     *
     * @param certs Array of client certificates, with the first one in
     *  the array being the certificate of the client itself.
     */
    public Principal authenticate(X509Certificate[] certs) {

        // A null or empty chain is rejected before any logging or JAAS work.
        if ((certs == null) || (certs.length < 1)) {
            return (null);
        }
		// The first certificate is the client's own; its subject DN is used only in log messages.
		String certDN = certs[0].getSubjectDN().getName(); 

        // This writes the inherited appName field, so the "Tomcat" default persists for later
        // calls.
        if (appName == null) {
            appName = "Tomcat";
        }
        if(log.isDebugEnabled()){
            log.debug("Authenticating " + appName + " " +certDN );
        }
				
        // Check the validity of each certificate in the chain
        if (validate) {
            // checkValidity throws when the current date is outside a certificate's validity
            // period, so one expired or not-yet-valid certificate rejects the whole chain.
            for (int i = 0; i < certs.length; i++) {
                if(log.isDebugEnabled()){
                    log.debug( "Checking certificate validity for '" + certs[i].getSubjectDN().getName() + "'");
                }
                try {
                    certs[i].checkValidity();
                } catch (Exception e) {
                    if(log.isDebugEnabled()){
                        log.debug( "Certificate '" + certs[i].getSubjectDN().getName() + "' is not valid!");
                    }
                    return (null);
                }
            }
        }

        ClassLoader ocl = null;

        // The realm's own class loader is installed so the LoginContext constructor can resolve
        // the configured login modules; the finally block restores the caller's loader even when
        // construction fails.
        if (isUseContextClassLoader()) {
            ocl=Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        }

        LoginContext loginContext = null;
        try {
            loginContext = new LoginContext(appName, new X509CallbackHandler(certs));
        } catch (LoginException e) {
			log.debug(sm.getString("jaasRealm.loginException",certDN), e);
            return (null);
        } finally {
            if (isUseContextClassLoader()) {
                Thread.currentThread().setContextClassLoader(ocl);
            }
        }
        Subject subject = null;
        // The expired and failed-login exceptions are subclasses of LoginException, so they must
        // be caught before it or their handlers would be unreachable.
        try {
            loginContext.login();
            subject = loginContext.getSubject();
            // A login that succeeds but leaves no Subject is treated as a failed login.
            if (subject == null) {
				if(log.isDebugEnabled())
					log.debug(sm.getString("jaasRealm.failedLogin",certDN));
                return null;
            }
        } catch (AccountExpiredException e) {
			if(log.isDebugEnabled())
				log.debug(sm.getString("jaasRealm.accountExpired",certDN));
            return (null);
        } catch (CredentialExpiredException e) {
			if(log.isDebugEnabled())
				log.debug(sm.getString("jaasRealm.credentialExpired",certDN));
            return (null);
        } catch (FailedLoginException e) {
			if(log.isDebugEnabled())
				log.debug(sm.getString("jaasRealm.failedLogin",certDN));
            return (null);
        } catch (LoginException e) {
			log.debug(sm.getString("jaasRealm.loginException",certDN), e);
            return (null);
    	}

        // Null here means no principal in the Subject supplied a username.
        Principal principal = createPrincipal(subject);
        if (principal == null) {
			log.debug(sm.getString("jaasRealm.authenticateError",certDN));
            return null;
        }
		if(log.isDebugEnabled())
			log.debug(sm.getString("jaasRealm.authenticateSuccess",certDN));
        return (principal);
    }

	/**
	 * Scans the Subject's principals once. With a username and attributes it builds a
	 * TomcatCustomUserPrincipal, with only a username a GenericPrincipal holding the collected
	 * roles, and with no username it returns null.
	 */
	protected Principal createPrincipal(Subject subject) {
	String username = null;
	Set        roles = new HashSet();
	Attributes attrs = null;

	Iterator principals = subject.getPrincipals().iterator();
	while (principals.hasNext()) {
		Principal principal = (Principal) principals.next();

		// An already built TomcatCustomUserPrincipal is returned as is, and any roles gathered
		// from earlier principals are dropped.
		if (principal instanceof TomcatCustomUserPrincipal) {
			if(log.isDebugEnabled())
				log.debug("Found old TomcatCustomUserPrincipal " + principal);
			return principal;
		}

		String principalClass = principal.getClass().getName();
                if(log.isDebugEnabled())
                    log.info("Principal: " + principalClass + " " + principal);
		// When several principals qualify as the user, the last one iterated sets username, and
		// attributes only come from an AttributedUserPrincipal.
		if (principal instanceof AttributedUserPrincipal) {
                    log.info("Principal: " + AttributedUserPrincipal.class.getName() + " " + principal);
                    username = principal.getName();
                    attrs = ((AttributedUserPrincipal) principal).getAttributes();
		} else if (userClasses.contains(principalClass)){
			username = principal.getName();
		}

		// Role matching is independent of the user checks, so a principal whose class is in both
		// userClasses and roleClasses supplies both the username and a role.
		if (roleClasses.contains(principalClass)) {
			roles.add(principal.getName());
		}
	}

	Principal servletPrincipal = null;

	if ((username != null) && (attrs != null) && (roles != null)) {
		servletPrincipal = new TomcatCustomUserPrincipal(this,
		username,
		attrs,
		roles);
	} else if ((username != null) && (roles != null)) {
		// GenericPrincipal takes a List, so the role set is converted; an empty set gives an empty
		// role list.
		String[] rolesAsArray = (String[]) roles.toArray(new String[roles.size()]);
		List      rolesAsList = Arrays.asList(rolesAsArray);
		servletPrincipal = new GenericPrincipal(this,
		username,
		null,
		rolesAsList);
	} else if (username != null) {
		servletPrincipal = new GenericPrincipal(this,
		username,
		null);
	}
	return servletPrincipal;
}

    /**
     * Return <code>true</code> if the specified Principal has the specified
     * security role, within the context of this Realm; otherwise return
     * <code>false</code>.
     *
     * @param principal Principal for which the role is to be checked
     * @param role Security role to be checked
     */
	public boolean hasRole(Principal principal, String role) {
		// A null principal or role never matches.
		if (principal == null || role == null) {
		    if(log.isDebugEnabled())
			    log.error("No principal or role found.");
			return false;
		}
		if(log.isDebugEnabled()){
			log.debug("Checking if Principal \"" + principal.getName() + "\" has role \"" + role + "\"");
		}

		// Both known principal types delegate to their own hasRole and fall through to the final
		// false when it reports no match.
		if (principal instanceof TomcatCustomUserPrincipal) {
			TomcatCustomUserPrincipal customPrincipal = (TomcatCustomUserPrincipal) principal;
			if(log.isDebugEnabled()){
				log.debug("User principal has (" + customPrincipal.getRoles().length + ") role Principal(s)");
			}
			if (customPrincipal.hasRole(role)) {
				if(log.isDebugEnabled()){
					log.debug("Matching role Principal found.");
				}
				return (true);
			}
		} else if (principal instanceof GenericPrincipal) {
			GenericPrincipal customPrincipal = (GenericPrincipal) principal;
			if(log.isDebugEnabled()){
				log.debug("User principal has (" + customPrincipal.getRoles().length + ") role Principal(s)");
			}
			if (customPrincipal.hasRole(role)) {
				if(log.isDebugEnabled()){
					log.debug("Matching role Principal found.");
				}
				return (true);
			}
		} else {
			// Any other principal type, including one not produced by this realm, has no roles
			// here.
			log.error("Principal passed to hasRole method was not an instance of TomcatCustomUserPrincipal or GenericPrincipal.");
			return (false);
		}
		if(log.isDebugEnabled()){
			log.debug("Match for role \"" + role + "\" not found.");
		    }
		    return (false);
		}
}
