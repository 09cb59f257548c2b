package gov.drarorio.services.security.login;

import gov.drarorio.services.keystore.AliasSelectionStrategy;
import gov.drarorio.services.keystore.KeyStoreAccessStrategy;
import gov.drarorio.services.keystore.SimpleAliasSelectionStrategy;
import gov.drarorio.services.keystore.SimpleKeyStoreAccessStrategy;
import gov.drarorio.services.keystore.SimpleTrustStoreAccessStrategy;
import gov.drarorio.services.keystore.TrustStoreAccessStrategy;
import gov.drarorio.services.ldap.DirectoryConnectionPoolFactory;
import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.ldap.SearchParametersImpl;
import gov.drarorio.services.ldap.SearchScope;
import gov.drarorio.services.locator.GenericLocator;
import gov.drarorio.services.locator.GenericLocatorImpl;
import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.model.AttributesImpl;
import gov.drarorio.services.ssl.AliasForcingSSLSocketFactoryBuilder;
import gov.drarorio.services.ssl.SSLSocketFactoryBuilder;
import gov.drarorio.services.util.TypedMap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import netscape.ldap.LDAPUrl;
import netscape.ldap.LDAPv2;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public abstract class AbstractBaseLDAPLoginModule implements LoginModule {

    private static final Logger log = Logger.getLogger("Software Services LDAP Authenticator");
    private static GenericLocator locator;
    private TypedMap config;
    private Map subjectNameAttributeMap;
    private CallbackHandler callbackHandler;
    private Subject subject;
    private Collection subjectPrincipals = new HashSet();
    private Collection userRolesPrincipals = new HashSet();
    private boolean committed;

    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        config = getConfig(options);
        subjectNameAttributeMap = compilePatterns(config.getStringArray("subjectNameAttributeList"));
        // The locator is static and built only by the first module initialized. Later instances
        // reuse its pool and ignore their own connection options. The check-then-set is
        // synchronized, so modules initialized at once build one pool.
        synchronized (AbstractBaseLDAPLoginModule.class) {
            if (locator == null) {
                locator = new GenericLocatorImpl(createConnectionPool(config));
            }
        }
        if (log.isInfoEnabled()) {
            log.info("Login Module Initialized");
        }
    }

    public boolean login() throws LoginException {
        if (log.isDebugEnabled()) {
            log.debug("Login Processes Starting");
        }
        try {
            if (callbackHandler == null) {
                throw new LoginException("No CallbackHandler specified");
            }

            // 1.  Obtain the subject DN from the callback handler
            String subjectDN = getSubjectDN(callbackHandler);
            // Only DNs that begin with "cn=" (any case) are handled. Returning false tells JAAS to
            // ignore this module rather than fail the login.
            if (subjectDN == null
                    || subjectDN.length() < 1
                    || !subjectDN.regionMatches(true, 0, "cn=", 0, 3)) {
                String msg = "CallbackHandler returned a value that was not a valid subject DN; this LoginModule will not be used to authenticate the user.";
                log.info(msg);
                // continue on; this LoginModule will not be used
                return false;
            }

            // 2.  Search for the subject and retrieve its attributes
            Attributes attrs = this.getSubjectAttributes(subjectDN);

            // 3.  Obtain the subject name attribute from discovery
            String subjectNameAttribute =
                    this.getSubjectNameAttribute(subjectDN);
            if (subjectNameAttribute == null
                    || subjectNameAttribute.length() < 1) {
                String msg = "Unable to find a matching subject name attribute for "
                        + "subjectDN="
                        + subjectDN
                        + ".  The user will not "
                        + "be authenticated.";
                log.warn(msg);
                throw new FailedLoginException(msg);
            } else {
                log.debug("\"" + subjectNameAttribute + "\"");
            }

            // 4.  Obtain the subject name from the attribute found in 3
            String subjectName = attrs.getAttributeValue(subjectNameAttribute);
            if (subjectName == null || subjectName.length() < 1) {
                String msg = "The subject corresponding to subjectDN="
                        + subjectDN
                        + " does not have a "
                        + subjectNameAttribute
                        + " attribute, as specified by the subject name mappings.  "
                        + "The user will not be authenticated.";
                log.warn(msg);
                throw new FailedLoginException(msg);
            }

            // 5.  Obtain the user's roles
            Collection userRoleNames = new HashSet();

            // 5a. Role attributes
            if (config.getBoolean("searchRoleAttributes")) {
                String roleAttribute = config.getString("roleAttribute");
                Set roles = attrs.getAttributeValues(roleAttribute);
                if (roles != null && roles.size() > 0) {
                    userRoleNames.addAll(roles);
                    if (log.isDebugEnabled()) {
                        Iterator iter = roles.iterator();
                        while (iter.hasNext()) {
                            String role = (String) iter.next();
                            log.debug("Added role = '" + role + "' for "
                                    + subjectDN);
                        }
                    }
                }
            }

            // 5b. Static groups
            if (config.getBoolean("searchStaticGroups")) {
                Collection staticGroups = searchStaticGroups(subjectDN, null);
                if (staticGroups != null && staticGroups.size() > 0) {
                    ((AttributesImpl) attrs).addAttribute("staticGroup",
                            (String[]) staticGroups.toArray(new String[staticGroups.size()]));
                    userRoleNames.addAll(staticGroups);
                }
            }

            // 5c. Dynamic groups
            if (config.getBoolean("searchDynamicGroups")) {
                // Dynamic group search needs the subject name, which is why it runs after steps 3
                // and 4.
                Collection dynamicGroups = searchDynamicGroups(subjectDN, subjectName);
                if (dynamicGroups != null && dynamicGroups.size() > 0) {
                    ((AttributesImpl) attrs).addAttribute("dynamicGroup",
                            (String[]) dynamicGroups.toArray(new String[dynamicGroups.size()]));
                    userRoleNames.addAll(dynamicGroups);
                }
            }

            // 5d. Default role to which all users are added
            String defaultRole = config.getString("roleForAllUsers");
            // A blank default role is ignored, so the option is effectively off.
            if (defaultRole != null && defaultRole.trim().length() > 0) {
                userRoleNames.add(defaultRole);
            }

            // 6. Create the subject principals from the subject attributes.
            subjectPrincipals = getSubjectPrincipals(subjectName, attrs);

            // 7. Create principals representing the user's roles
            userRolesPrincipals = getRolePrincipals(userRoleNames);

            // Null subject principals fail the login. An empty collection still returns true, but
            // commit then returns false and adds nothing.
            if (subjectPrincipals == null) {
                throw new FailedLoginException("Username or credential is incorrect");
            }
            return true;
        } catch (DirectoryServiceException ex) {
            // Directory errors become a generic LoginException; the cause is only logged.
            String msg = "Error encountered retrieving user's attributes.";
            log.error(msg, ex);
            throw new LoginException(msg);
        }
    }

    public boolean commit() throws LoginException {
        if (log.isDebugEnabled()) {
            log.debug("Committing");
        }
        // Null or empty principals mean there was no successful login() to commit.
        if ((subjectPrincipals == null) || (subjectPrincipals.size() < 1)) {
            // authentication was never attempted, or it failed
            return false;
        } else {
            // authentication was successful; add principals to the Subject
            if (subject == null) {
                // With no Subject from initialize, one is created here. The principals then go
                // into this private Subject, which the caller never sees.
                subject = new Subject();
            }
            addPrincipals(subjectPrincipals);
            addPrincipals(userRolesPrincipals);
            committed = true;
            return true;
        }
    }

    public boolean abort() throws LoginException {
        if (log.isDebugEnabled()) {
            log.debug("Aborting");
        }
        // After logout or abort the principals are null, so a second abort returns false here.
        if (subjectPrincipals == null) {
            log.debug("Authentication was not successful.");
            return false;
        } else if (committed) {
            // When already committed, logout removes the added principals from the Subject.
            logout();
        } else {
            committed = false;
            subjectPrincipals = null;
            userRolesPrincipals = null;
        }
        return true;
    }

    public boolean logout() throws LoginException {
        if (log.isDebugEnabled()) {
            log.debug("Logout");
        }
        removePrincipals(subjectPrincipals);
        removePrincipals(userRolesPrincipals);
        committed = false;
        subjectPrincipals = null;
        // After an abort that ran before commit, or a first logout, both collections are null;
        // removePrincipals skips a null collection, so logout may run again.
        userRolesPrincipals = null;
        return true;
    }

    protected GenericLocator getLocator() {
        return locator;
    }

    protected TypedMap getConfig(Map options) {
        return new TypedMap(options);
    }

    /**
     * Obtains the subject DN from the CallbackHandler provided.
     * @param callbackHandler the CallbackHandler that is responsible
     * for returning a valid subject DN of the user being authenticated.
     * @throws LoginException can be thrown at any time due to credentials
     * not being available, not being provided, or not being valid.
     * @return the subject DN of the user being authenticated.
     */
    protected abstract String getSubjectDN(CallbackHandler callbackHandler)
            throws LoginException;

    /**
     * Constructs the set of principals to represent the user's roles/groups.
     * @param roleNames the names of the roles to which the user belongs
     * @return the set of roles/groups to which the user belongs
     */
    protected abstract Collection getRolePrincipals(Collection roleNames);

    /**
     * Constructs the set of principals to represent the subject using this
     * AuthenticationModule.
     * @param subjectName the name attribute of the subject to use for the
     * principal
     * @param attributes the attributes of the subject being authenticated.
     * @return the subject's principal or to be used in creating the principal.
     */
    protected abstract Collection getSubjectPrincipals(String subjectName,
            Attributes attributes);

    /**
     * Creates a connection pool to the directory given the configuration options.
     * @param config the configuration options to use in creating the
     * connection pool.
     * @return the connection pool created.
     */
    private ObjectPool createConnectionPool(TypedMap config) {
        if (log.isDebugEnabled()) {
            log.debug("Creating connection pool.");
        }

        // This check only logs. Pool creation goes on even when the alias is missing or the
        // keystore cannot be read.
        if (!checkAliasValidityInKeystore(config.getString("keyAlias"),
                config.getString("keyStore"),
                config.getString("keyStoreType"),
                config.getString("keyStorePassword"))) {
            log.debug("Unable to check alias validity.");
        }

        AliasSelectionStrategy aliasStrategy =
                new SimpleAliasSelectionStrategy(config.getString("keyAlias"));
        String keyPassword = config.getString("keyStorePassword");
        // getString throws IllegalArgumentException for an absent key. When that happens, the
        // keystore password stays in use as the key password.
        try {
            keyPassword = config.getString("keyPassword");
        } catch (IllegalArgumentException ex) {
            // keyPassword is optional; if not provided,
            // the passord for the keystore is used.
        }

        KeyStoreAccessStrategy keyStoreStrategy =
                new SimpleKeyStoreAccessStrategy(config.getString("keyStore"),
                config.getString("keyStoreType"),
                config.getString("keyStorePassword"),
                keyPassword);

        TrustStoreAccessStrategy trustStoreStrategy = null;
        if (config.getBoolean("useSeparateTrustStore")) {
            trustStoreStrategy = new SimpleTrustStoreAccessStrategy(config.getString("trustStore"),
                    config.getString("trustStoreType"),
                    config.getString("trustStorePassword"));
        } else {
            // With no separate trust store, the keystore also serves as the trust store.
            trustStoreStrategy = keyStoreStrategy;
        }

        SSLSocketFactoryBuilder builder =
                new AliasForcingSSLSocketFactoryBuilder(keyStoreStrategy,
                trustStoreStrategy,
                aliasStrategy);

        DirectoryConnectionPoolFactory factory =
                new DirectoryConnectionPoolFactory(builder,
                config.getString("ldapServerHost"),
                config.getInteger("ldapServerPort"));

        // Borrowers block for at most 60000 ms (one minute) once maxActiveConnections are in use.
        ObjectPool objPool = new GenericObjectPool(
                factory,
                config.getInteger("maxActiveConnections"),
                GenericObjectPool.WHEN_EXHAUSTED_BLOCK,
                60000,
                config.getInteger("maxIdleConnections"),
                config.getBoolean("testConnectionsOnBorrow"),
                config.getBoolean("testConnectionsOnReturn"),
                config.getLong("timeBetweenEvictionRunsMillis"),
                config.getInteger("numTestsPerEvictionRun"),
                config.getLong("minEvictableIdleTimeMillis"),
                config.getBoolean("testWhileIdle"));

        if (log.isDebugEnabled()) {
            log.debug("Connection pool initialized.");
        }

        return objPool;
    }

    /**
     * Gets the attribute to be used for discovery the subjectDN passed to this method.
     * @param subjectDN the subject whose corresponding attribute we're looking for
     * @return the name of the attribute to use for discovering the name of the
     * subject.
     */
    private String getSubjectNameAttribute(String subjectDN) {
        Set patterns = subjectNameAttributeMap.keySet();
        Iterator iter = patterns.iterator();
        // The first pattern found anywhere in the DN wins, because find() matches a substring, not
        // the whole DN. Returns null when no pattern matches, and login then fails.
        while (iter.hasNext()) {
            Pattern pattern = (Pattern) iter.next();
            Matcher matcher = pattern.matcher(subjectDN);
            if (matcher.find()) {
                return (String) subjectNameAttributeMap.get(pattern);
            }
        }
        return null;
    }

    /**
     * Obtains the attributes of the single directory entry for the given subject.
     * @param subjectDN the DN of the subject/principal being authenticated
     * @return the user's attributes
     */
    private Attributes getSubjectAttributes(String subjectDN)
            throws DirectoryServiceException {
        SearchParametersImpl params = new SearchParametersImpl(subjectDN);
        params.setSearchScope(SearchScope.BASE);
        // BASE scope reads only the DN's own entry, so exactly one result is expected. Zero or
        // several results abort the login through DirectoryServiceException.
        Attributes[] attrs = locator.search(params);
        if (attrs == null || attrs.length < 1) {
            throw new DirectoryServiceException("No attributes found for "
                    + subjectDN);
        } else if (attrs.length > 1) {
            throw new DirectoryServiceException("More than one directory entry was found for "
                    + subjectDN);
        }
        return attrs[0];
    }

    /**
     * Searches through static groups for the subject provided.
     * Static groups are determined by the members that are defined through
     * tags in the group record.
     * @param subjectDN the subject whose static groups we're interested in
     * @return the static groups to which this subject is a member, if any.
     */
    private Collection searchStaticGroups(String subjectDN, Set searchedGroups)
            throws DirectoryServiceException {
        if (searchedGroups == null) {
            searchedGroups = new HashSet();
        }
        if (log.isDebugEnabled()) {
            log.debug("Searching static groups");
        }
        // Only the first "{0}" in the configured filter is replaced. The DN is filter-escaped, and
        // then quoted so that '\' and '$' in it are not read as regex replacement syntax.
        String filter = config.getString("staticGroupDnFromMemberDnFilter").
                replaceFirst("\\{0\\}", Matcher.quoteReplacement(escapeFilterValue(subjectDN)));
        String[] returnAttrs = new String[]{config.getString("staticGroupNameAttribute")};
        SearchParametersImpl params = new SearchParametersImpl(config.getString("groupBaseDN"));
        params.setSearchScope(SearchScope.getInstance(config.getString("groupSearchScope")));
        params.setFilter(filter);
        params.setReturnAttributes(returnAttrs);
        params.setMaxResults(config.getInteger("maxSearchResults"));
        params.setFollowReferrals(config.getBoolean("followReferrals"));
        params.setTimeout(config.getInteger("timeout"));
        Attributes[] attrs = locator.search(params);
        if (attrs == null || attrs.length < 1) {
            log.debug("No static groups found for " + subjectDN);
        }
        Set foundGroups = new HashSet();
        for (int i = 0; attrs != null && i < attrs.length; i++) {
            Set groups = attrs[i].getAttributeValues(config.getString("staticGroupNameAttribute"));
            // A group entry without a name gives no role.
            if (groups == null) {
                continue;
            }

            if (config.getBoolean("searchNestedGroups")) {
                // The visited check is keyed on the set of group names, not on the group DN. It
                // stops a cycle of nested groups from recursing forever.
                if (!searchedGroups.contains(groups)) {
                    // add to searched groups
                    searchedGroups.add(groups);

                    // recurse to look for nested groups
                    Collection nestedGroups = searchStaticGroups(
                            attrs[i].getAttributeValue("dn"), searchedGroups);
                    foundGroups.addAll(nestedGroups);
                }
            }

            foundGroups.addAll(groups);

            if (log.isDebugEnabled()) {
                Iterator iter = groups.iterator();
                while (iter.hasNext()) {
                    String group = (String) iter.next();
                    log.debug("Added static group = '" + group + "' for "
                            + subjectDN);
                }
            }
        }
        return foundGroups;
    }

    /**
     * Searches through dynamic groups for the subject provided.
     * Dynamic groups provide the following benefit:
     * <ul>
     * <li>Do not have to explicitly maintain which users belong to the
     * group by modifying group attributes.</li>
     * </ul>
     * Dynamic groups are commonly used for groups where the membership
     * in the group depends on some attribute/value pair of the subject that
     * can be specified in an LDAP query.  For instance, a group where
     * the user's department matches one of those listed in the
     * group's attributes.
     * @param subjectDN the subject whose dynamic groups we're interested in
     * @return the dynamic groups to which this subject is a member, if any.
     */
    private Collection searchDynamicGroups(String subjectDN, String subjectName)
            throws DirectoryServiceException {
        if (log.isDebugEnabled()) {
            log.debug("Searching dynamic groups");
        }
        Collection foundGroups = new HashSet();
        Map queryMap = new HashMap(); // key by group name; value is member URLs
        // All entries of the dynamic group object class under groupBaseDN are fetched. Each group
        // needs a name and a member URL attribute to be tested.
        String filter = "(objectclass=" + config.getString("dynamicGroupObjectClass") + ")";
        String[] returnAttrs = new String[]{config.getString("dynamicGroupNameAttribute"),
            config.getString("dynamicMemberUrlAttribute")};
        SearchParametersImpl params = new SearchParametersImpl(config.getString("groupBaseDN"));
        params.setSearchScope(SearchScope.getInstance(config.getString("groupSearchScope")));
        params.setFilter(filter);
        params.setReturnAttributes(returnAttrs);
        params.setMaxResults(config.getInteger("maxSearchResults"));
        params.setFollowReferrals(config.getBoolean("followReferrals"));
        params.setTimeout(config.getInteger("timeout"));
        Attributes[] attrs = locator.search(params);

        for (int i = 0; attrs != null && i < attrs.length; i++) {
            String dynamicGroupName =
                    attrs[i].getAttributeValue(config.getString("dynamicGroupNameAttribute"));
            Set dynamicMemberUrls =
                    attrs[i].getAttributeValues(config.getString("dynamicMemberUrlAttribute"));
            if (dynamicGroupName != null && dynamicMemberUrls != null) {
                queryMap.put(dynamicGroupName, dynamicMemberUrls);
            }
        }
        Iterator iter = queryMap.keySet().iterator();
        while (iter.hasNext()) {
            String group = (String) iter.next();
            Set memberURLs = (Set) queryMap.get(group);
            // attempt to match each LDAP search that represents a group
            Iterator iter2 = memberURLs.iterator();
            while (iter2.hasNext()) {
                String memberURL = (String) iter2.next();
                // ldap://host:port/baseDN?attributes?scope?filter; the attributes are not used.
                LDAPUrl url;
                try {
                    url = new LDAPUrl(memberURL);
                } catch (MalformedURLException ex) {
                    throw new DirectoryServiceException("Invalid member URL " + memberURL, ex);
                }
                String baseDN = url.getDN();
                String dynFilter = url.getFilter();
                String subjectNameAttribute =
                        getSubjectNameAttribute(subjectDN);
                // The user's own name term is ANDed with the group's URL filter, so a hit means
                // this user matches the group query. The name is escaped so that characters such
                // as '*' or ')' cannot widen or break the filter.
                dynFilter = "(&(" + subjectNameAttribute + "=" + escapeFilterValue(subjectName) + ")"
                        + dynFilter + ")";
                SearchParametersImpl params2 =
                        new SearchParametersImpl(baseDN);
                // The member URL's own scope is used.
                params2.setSearchScope(url.getScope() == LDAPv2.SCOPE_SUB ? SearchScope.SUB
                        : url.getScope() == LDAPv2.SCOPE_ONE ? SearchScope.ONE : SearchScope.BASE);
                params2.setFilter(dynFilter);
                params2.setReturnAttributes(new String[]{"cn"});
                params2.setMaxResults(config.getInteger("maxSearchResults"));
                params2.setFollowReferrals(config.getBoolean("followReferrals"));
                params2.setTimeout(config.getInteger("timeout"));
                Attributes[] attrs2 = locator.search(params2);
                // Only a found entry counts as membership. The group is added once per matching
                // URL, and the set drops the repeats.
                if (attrs2 != null && attrs2.length > 0) {
                    foundGroups.add(group);
                    if (log.isDebugEnabled()) {
                        log.debug("Added dynamic group = '" + group + "'"
                                + " for " + subjectDN);
                    }
                }
            }
        }
        if (foundGroups != null && foundGroups.size() < 1) {
            log.debug("No dynamic groups found for " + subjectDN);
        }
        return foundGroups;
    }

    /**
     * Escapes the characters that have a special meaning in an LDAP search
     * filter value.
     * @param value the value to escape; may be null
     * @return the escaped value, or null if the value was null
     */
    private static String escapeFilterValue(String value) {
        // Null passes through unchanged, so callers that build a filter from a null value get the
        // text "null" in that filter.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each special filter character is replaced by a backslash and its two-digit hex code.
            // Example: "a*b" becomes "a\2ab".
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
     * Pre-compiles the regex patterns used in discovering a subject's name attribute.
     * @param subjectNameAttributeList subject name attribute list in the
     * format: patternToMatchSubjectDN:attribute
     * @return a map that maps a compiled pattern to the attribute name
     * which is to be used if the pattern matches.
     */
    private Map compilePatterns(String[] subjectNameAttributeList) {
        Map patternMap = new HashMap();
        // Each entry must contain ':'. Without it, indexOf returns -1 and substring throws. Only
        // the first ':' splits the entry, so the attribute part may itself contain ':'.
        for (int i = 0; i < subjectNameAttributeList.length; i++) {
            // separate the form "patternToMatchSubjectDN:attribute"
            int separatorIndex = subjectNameAttributeList[i].indexOf(":");
            // compile the pattern
            Pattern pattern = Pattern.compile(
                    subjectNameAttributeList[i].substring(0, separatorIndex));
            String attribute =
                    subjectNameAttributeList[i].substring(separatorIndex + 1);
            // add to the map
            patternMap.put(pattern, attribute);
        }
        return patternMap;
    }

    private void addPrincipals(Collection c) {
        Iterator iter = c.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            if (o instanceof Principal) {
                Principal p = (Principal) o;
                subject.getPrincipals().add(p);
            }
        }
    }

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

    /**
     * Evaluates whether the given alias is contained in the provided keystore.
     * The keystore must be of the given keystore type and must be accessed
     * with the given password.
     * @param alias the alias which is or is not in the keystore
     * @param fileName the filename of the keystore to check for the alias
     * @param keystoreType the keystore type (e.g., JKS or PKCS12)
     * @param password the password needed to access the keystore
     * @return <tt>true</tt> if the alias is contained in the keystore; <tt>false</tt> if not.
     */
    private boolean checkAliasValidityInKeystore(String alias,
            String fileName,
            String keystoreType,
            String password) {
        // The alias is reported invalid only when the keystore loads and lacks it. Every load or
        // read failure leaves the result true.
        boolean isValid = true; // assume the alias is valid
        try {
            // access the keystore
            KeyStore keystore = KeyStore.getInstance(keystoreType);
            try (FileInputStream keystoreFile =
                    new FileInputStream(fileName)) {
                keystore.load(keystoreFile, password.toCharArray());
            }
            if (!keystore.containsAlias(alias)) {
                String msg = "The keystore does not contain the alias "
                        + alias;
                log.error(msg);
                isValid = false;
            }
        } catch (KeyStoreException kse) {
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        } catch (NoSuchAlgorithmException nsae) {
        } catch (CertificateException ce) {
        }
        return isValid;
    }
}
