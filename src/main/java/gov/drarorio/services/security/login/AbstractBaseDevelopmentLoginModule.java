package gov.drarorio.services.security.login;

import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.model.AttributesImpl;
import gov.drarorio.services.protocol.classpath.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.log4j.Logger;

/**
 * JAAS module that reads a user from <baseUrl><name>.properties; only a NameCallback is requested.
 * Subclasses turn the name, attributes and roles into principals.
 */
public abstract class AbstractBaseDevelopmentLoginModule implements LoginModule {

    private static final Logger log = Logger.getLogger("Software Services Development Authenticator");

    /**
     * inital subject
     */
    private Subject subject;
    /**
     * handles callbacks for usernames
     */
    private CallbackHandler callbackHandler;
    /**
     * holds the authenticated username principals
     */
    private Collection subjectPrincipals = new HashSet();
    /**
     * Holds a list of authenticated group principals
     */
    private Collection userRolesPrincipals = new HashSet();

    /**
     * Flag indicates sucessful authentication
     */
    private boolean committed;
    /**
     * holds the list of attributes which should be treated as roles
     */
    private String[] roleAttributes;

    /**
     * contains the location of the directory which contains the user profiles
     */
    private String baseUrl;

    public AbstractBaseDevelopmentLoginModule() {
        // Property keys matched case-insensitively in getSubjectRoles, so "ROLE" counts as "role".
        roleAttributes = new String[]{"role", "staticGroup", "dynamicGroup"};
    }

    /**
     * Handler.register() runs first so a classpath: baseUrl resolves when login builds the URL.
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        /* Register our special handler so that the jaas can grab the
         * loadedProperties from the classpath
         */

        Handler.register();

        this.subject = subject;
        this.callbackHandler = callbackHandler;

        // The baseUrl option is required. A trailing '/' is added, so "classpath:/users" and name
        // "admin" give "classpath:/users/admin.properties".
        baseUrl = (String) options.get("baseUrl");

        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl.concat("/");
        }

        if (log.isInfoEnabled()) {
            log.info("Login Module Initialized");
        }
    }

    public boolean login() throws LoginException {
        if (log.isDebugEnabled()) {
            log.debug("Login Processes Starting");
        }
        // Without a handler the name cannot be obtained.
        if (callbackHandler == null) {
            throw new LoginException("No CallbackHandler specified");
        }
        /*
         * get the name which returned from the buildNameCallback
         */
        final String subjectName = getSubjectName(callbackHandler);

        /*
        If there doesn't exist a name (username) then this can not be authenticated
         */
        if (subjectName == null || subjectName.length() < 1) {
            String msg = "CallbackHandler did not return a subject name; this LoginModule will not be used to authenticate the user.";
            log.info(msg);
            // False tells the LoginContext to ignore this module rather than count it as failed.
            return false;
        }

        // The name is pasted into a URL, so a '/', '\' or '%' could reach a file outside baseUrl.
        // Such names fail like a wrong login.
        if (!isSinglePathSegment(subjectName)) {
            throw new FailedLoginException("Username or credential is incorrect");
        }

        // A missing or unreadable file ends here with a LoginException. Attributes and roles both
        // come from this one file.
        final Properties subjectProperties = getSubjectProperties(subjectName);

        final Attributes attrs = getSubjectAttributes(subjectProperties);

        final Collection userRoleNames = getSubjectRoles(subjectProperties);

        // Using the subject attributes and the list of roles which was
        // generated in the getSubjectRoles() create two lists of Principals
        // which represent the actual user and associated roles
        subjectPrincipals = getSubjectPrincipals(subjectName, attrs);
        userRolesPrincipals = getRolePrincipals(userRoleNames);


        // A subclass rejects the user by returning null. An empty collection still succeeds here,
        // but commit then returns false.
        if (subjectPrincipals != null) {
            return true;
        }
        /* if this method has made it down here then none of the more
        relavant exception have been thrown so the username or password
        must be incorrect
         */
        throw new FailedLoginException("Username or credential is incorrect");
    }

    /**
     * Tells whether the name maps to one file directly inside {@link #baseUrl}.
     *
     * @param name name of subject
     * @return true if the name holds no path separator or escape sequence
     */
    private static boolean isSinglePathSegment(String name) {
        return name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf('%') < 0;
    }

    /**
     * Using the {@link #baseUrl} and the <i><subjectName>.properties</i>
     * create a propeterties object which contains property keys
     * in the <i>subject</i>.propereties file
     *
     * @param subjectName name of subject
     * @return property object of subject
     * @throws LoginException
     */
    private Properties getSubjectProperties(String subjectName)
            throws LoginException {
        try {
            final Properties props = new Properties();
            URL url = new URL(baseUrl + subjectName + ".properties");

            InputStream in = url.openStream();
            // The stream is closed even when load fails.
            try {
                props.load(in);
            } finally {
                in.close();
            }
            return props;
        }
        catch (MalformedURLException e) {
            // Both failures become a LoginException that keeps the original cause.
            log.error("Invalid base URL", e);
            final LoginException le =
                    new LoginException("Invalid base URL");
            le.initCause(e);
            throw le;

        }
        catch (IOException e) {
            log.error("Invalid base URL", e);
            final LoginException le =
                    new LoginException("Invalid base URL");
            le.initCause(e);
            throw le;
        }
    }

    /**
     * takes the values of key objects who's key equal's those in
     * {@link #roleAttributes} and sprits them create a uniq field
     * { roleset } that contains string values of role.
     *
     * @param subjectProperties contains {subject}.properties data
     * @return a list of roles
     */
    private Collection getSubjectRoles(Properties subjectProperties) {

        // A set, so a role listed twice or under several role keys is kept once. "role=admin;
        // user;;" gives {admin, user}.
        Set roleset = new HashSet();

        Set keys = subjectProperties.keySet();

        // Just iterate...
        Iterator iter = keys.iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();

            // Loop through the roles attibutes looking for this key...
            for (int i = 0; i < roleAttributes.length; i++) {
                if (key.equalsIgnoreCase(roleAttributes[i])) {
                    // Values can be split up into multiple values if
                    // ";" is used as a seperator in the role
                    String roles = subjectProperties.getProperty(key);

                    // Handle role property with ";"
                    if (roles.indexOf(";") > -1) {
                        // Pieces are trimmed before the blank check, so " ;" adds nothing.
                        String[] individualRoles = roles.split(";");

                        for (int j = 0; j < individualRoles.length; j++) {

                            String individualRole = individualRoles[j].trim();

                            // Only add the role if it isn't blank
                            if (individualRole != null
                                    && !individualRole.equals("")) {
                                roleset.add(individualRole);
                            }
                        }
                    }
                    // Handle a single role (without ";")
                    else {

                        roleset.add(roles.trim());
                    }
                }
            }
        }
        return roleset;
    }

    /**
     * <p> text on leading and lower case used as attribute name;
     * trailing and leading text used as attribute value.</p>
     * <p/>
     * for the test example Version
     * <p/>
     * <i>name=jdfjvbsd</i>
     * <p/>
     * would return
     * <p/>
     * attribute name => value
     * <p/>
     * <i> name => jdfjvbsd</i>
     *
     * @param subjectProperties subject properties file
     * @return Returns a AttributesImpl map Object containing the
     *         attributes of the <i>subject</i>.properties file
     */
    private Attributes getSubjectAttributes(Properties subjectProperties) {

        // Every key becomes an attribute, role keys included. "group=a; b" adds ("group","a") and
        // ("group","b").
        Attributes attrs = new AttributesImpl();

        Set keys = subjectProperties.keySet();

        Iterator iter = keys.iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = (String) subjectProperties.get(key);

            // Handle multiple attributes in a single value
            if (value.indexOf(";") > -1) {

                String[] values = value.split(";");

                for (int i = 0; i < values.length; i++) {

                    // skip a null or an empty string value
                    if (values[i] != null && !values[i].equals("")) {
                        attrs.addAttribute(key, values[i].trim());

                    }
                }
            } else {
                attrs.addAttribute(key, value.trim());
            }
        }
        return attrs;
    }

    /**
     * Handles required processes to get username during
     * login. Pulls the username for verification
     *
     * @param callbackHandler contains username
     */
    private String getSubjectName(CallbackHandler callbackHandler)
            throws LoginException {
        // One callback; "Subject" is the prompt text.
        NameCallback[] callbacks = {new NameCallback("Subject")};

        try {
            callbackHandler.handle(callbacks);
        }
        catch (UnsupportedCallbackException ex) {
            log.error("NameCallback not found.", ex);
            LoginException le = new LoginException();
            le.initCause(ex);
            throw le;
        }
        catch (IOException ex) {
            log.error(ex);
            LoginException le = new LoginException();
            le.initCause(ex);
            throw le;

        }
        // Null when the handler set no name; login treats that as "module not used".
        return callbacks[0].getName();
    }

    /**
     * Commits the user principals and roles principals
     * <p/>
     */
    public boolean commit() throws LoginException {
        if (log.isDebugEnabled()) {
            log.debug("Committing");
        }

        // Nothing to add after a failed or empty login, so the module reports it took no part.
        if (subjectPrincipals == null || subjectPrincipals.size() < 1) {
            return false;
        }
        if (subject == null) {
            // A new Subject is used when initialize received none.
            subject = new Subject();
        }
        addPrincipals(subjectPrincipals);
        addPrincipals(userRolesPrincipals);
        committed = true;
        return true;
    }

    /**
     * Aborts the authentication process by resetting the varable of the
     * loginModule. Calls the {@link #logout} method if there is an active
     * Subject.
     */
    public boolean abort() throws LoginException {
        if (log.isDebugEnabled()) {
            log.debug("Aborting");
        }
        // Null means no login produced principals, or abort or logout already cleared them.
        if (subjectPrincipals == null) {
            return false;
        } else if (committed) {
            // After commit the principals are already on the subject and must be removed, not just
            // forgotten.
            logout();
        } else {
            committed = false;
            subjectPrincipals = null;
            userRolesPrincipals = null;
        }
        return true;
    }

    /**
     * Removes the user principal and the role principals from the authenticated
     * subject
     */
    public boolean logout() throws LoginException {
        if (log.isDebugEnabled()) {
            log.debug("Logout");
        }

        // Null collections are skipped, so logout after abort or a failed login does nothing.
        removePrincipals(subjectPrincipals);
        removePrincipals(userRolesPrincipals);
        committed = false;
        // Cleared so a later abort returns false and a second logout removes nothing.
        subjectPrincipals = null;
        userRolesPrincipals = null;
        return true;
    }

    /**
     * Role names are already trimmed, non-empty and unique.
     */
    protected abstract Collection getRolePrincipals(Collection roleNames);

    /**
     * Return null to reject the user. Only Principal entries are added to the subject.
     */
    protected abstract Collection getSubjectPrincipals(String subjectName, Attributes attrs);

    /**
     * Adds a list of principals roles to
     * the current subject
     *
     * @param c a list of principals objects
     */
    private void addPrincipals(Collection c) {
        Iterator iter = c.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            // Entries that are not Principals are ignored.
            if (o instanceof Principal) {
                Principal p = (Principal) o;
                subject.getPrincipals().add(p);
            }
        }
    }

    /**
     * Removes a list of Principal roles from the current authenticated
     * user. Called during the {@link #logout} processes of the
     * login module
     *
     * @param c collection of principal roles of active subject; null is skipped
     */
    private void removePrincipals(Collection c) {
        if (c == null) {
            return;
        }
        Iterator iter = c.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            if (o instanceof Principal) {
                Principal p = (Principal) o;
                subject.getPrincipals().remove(p);
            }
        }
    }
}
