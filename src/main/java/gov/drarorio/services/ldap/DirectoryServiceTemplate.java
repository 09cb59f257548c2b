package gov.drarorio.services.ldap;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

import org.apache.commons.pool.ObjectPool;
import org.apache.log4j.Logger;

/**
 * An implementation of the Template pattern used to greatly simplify
 * common methods of using the Netscape LDAPConnection.
 */

public class DirectoryServiceTemplate {
    /**
     * Borrows a pooled connection per call and always tries to give it back, so callers never
     * manage connections.
     */
    private static final Logger log = Logger.getLogger(DirectoryServiceTemplate.class);

    private ObjectPool pool;

    public DirectoryServiceTemplate(ObjectPool pool) {
        this.pool = pool;
    }

    /**
     * Performs a search on the Directory Server
     *
     * @param base      See the Netscape LDAP SDK documents
     * @param scope     See the Netscape LDAP SDK documents
     * @param filter    See the Netscape LDAP SDK documents
     * @param attrs     See the Netscape LDAP SDK documents
     * @param attrsOnly See the Netscape LDAP SDK documents
     * @param handler   Implementation of a {@link ResultCallbackHandler} to process each
     *                  result found on the search
     * @throws DirectoryServiceException If there is an error during the directory operation
     */
    public void search(String base, int scope, String filter, String[] attrs,
            boolean attrsOnly, ResultCallbackHandler handler)
            throws DirectoryServiceException {
        // A null constraints argument makes the overload use the connection's default constraints.
        search(base, scope, filter, attrs, attrsOnly, null, handler);

    }


    /**
     * Performs a search on the Directory Server
     *
     * @param base        See the Netscape LDAP SDK documents
     * @param scope       See the Netscape LDAP SDK documents
     * @param filter      See the Netscape LDAP SDK documents
     * @param attrs       See the Netscape LDAP SDK documents
     * @param attrsOnly   See the Netscape LDAP SDK documents
     * @param cons        See the Netscape LDAP SDK documents
     * @param handler     Implementation of a {@link ResultCallbackHandler} to process each
     *                    result found on the search
     * @throws DirectoryServiceException s.a. {@link #search(java.lang.String, int, java.lang.String, String[], boolean, ResultCallbackHandler)}
     */
    public void search(String base, int scope, String filter, String[] attrs,
            boolean attrsOnly, LDAPSearchConstraints cons,
            ResultCallbackHandler handler) throws DirectoryServiceException {

        // Kept outside the try so the finally block knows whether a connection was actually
        // borrowed.
        LDAPConnection conn = null;
        try {
            conn = (LDAPConnection) pool.borrowObject();
            LDAPSearchResults results = null;

            if (cons != null) {
                results = conn.search(base, scope, filter, attrs, attrsOnly, cons);
            } else {
                results = conn.search(base, scope, filter, attrs, attrsOnly);
            }

            // Results are pulled one at a time; the handler runs while the connection is still
            // borrowed.
            while (results.hasMoreElements()) {
                Object element = results.nextElement();
                if (element instanceof LDAPEntry) {
                    handler.processResult((LDAPEntry) element);
                } else if (element instanceof Throwable) {
                    log.warn("Error traversing search results. You may have reached the " +
                             "maximum number of search results. If that is the case, you " +
                             "may be missing important search results. Please increase " +
                             "the Max Search Results configuration setting", (Throwable) element);
                }
            }
        } catch (Exception ex) {
            // Every failure, including handler exceptions and pool errors, is wrapped in one
            // checked type.
            throw new DirectoryServiceException(ex);
        } finally {
            // Runs on success and on failure, so a borrowed connection is never leaked.
            try {
                if (conn != null) {
                    pool.returnObject(conn);
                }
            } catch (Exception ex) {
                // return failed
                if (conn != null) {
                    log.warn("Error returning connection to the pool." +
                             "Invalidating the connection", ex);
                    try {
                        // If returning fails, the connection is invalidated so the pool stops
                        // tracking it.
                        pool.invalidateObject(conn);
                    } catch (Exception ex2) {
                        // Only logged, so a cleanup failure never hides the operation's own result
                        // or exception.
                        log.warn("Unable to invalidate connection. There may be a bad " +
                                 "connection left in the pool.");
                    }
                }
            }
        }
    }


    /**
     * Performs a read on a single DN in the Directory Server
     *
     * @param dn      Distinguished name of the entry to retrieve
     * @param handler Implementation of a {@link ResultCallbackHandler} to process
     *                the entry found at the specified dn
     * @throws DirectoryServiceException If there is an error during the directory operation
     */
    public void read(String dn, ResultCallbackHandler handler) throws DirectoryServiceException {
        LDAPConnection conn = null;
        try {
            conn = (LDAPConnection) pool.borrowObject();
            // The handler gets whatever read returns for the DN, without a null check here.
            LDAPEntry entry = conn.read(dn);
            handler.processResult(entry);
        } catch (Exception ex) {
            // Any failure, including one thrown by the handler, is wrapped in one checked type.
            throw new DirectoryServiceException(ex);
        } finally {
            // Same return-or-invalidate cleanup as in search, so the connection is never leaked.
            try {
                if (conn != null) {
                    pool.returnObject(conn);
                }
            } catch (Exception ex) {
                // return failed
                if (conn != null) {
                    log.warn("Error returning connection to the pool." +
                             "Invalidating the connection", ex);
                    try {
                        pool.invalidateObject(conn);
                    } catch (Exception ex2) {
                        log.warn("Unable to invalidate connection. There may be a bad " +
                                 "connection left in the pool.");
                    }
                }
            }
        }
    }


}
