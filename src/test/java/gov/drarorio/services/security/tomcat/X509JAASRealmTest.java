/*
 * Starts an in-memory directory once for the class, then an X509JAASRealm under the X509 JAAS
 * application name, and authenticates client certificates fetched from that directory by alias. A
 * known certificate must yield a TomcatCustomUserPrincipal whose name, attributes and roles come
 * from the directory. Unknown, expired or absent certificates must yield null. startAsTomcat is
 * shared with the development realm test and applies every setting before start.
 */
package gov.drarorio.services.security.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.drarorio.services.ldap.InMemoryDirectory;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.catalina.core.StandardEngine;
import org.apache.catalina.realm.JAASRealm;
import org.junit.BeforeClass;
import org.junit.Test;

public class X509JAASRealmTest {

    /**
     * Shared by every test in the class and set once in startRealm.
     */
    private static X509JAASRealm realm;

    @BeforeClass
    public static void startRealm() throws Exception {
        // The directory must be running before the realm starts and before any certificate is
        // looked up by alias.
        InMemoryDirectory.start();
        realm = new X509JAASRealm();
        startAsTomcat(realm, "X509");
    }

    /** Configures and starts a realm the way Tomcat does for a server.xml Realm element. */
    static void startAsTomcat(JAASRealm realm, String appName) throws Exception {
        realm.setAppName(appName);
        // These class names tell JAASRealm which principals in the logged-in Subject stand for the
        // user and which for roles.
        realm.setUserClassNames(UserPrincipal.class.getName());
        realm.setRoleClassNames(RolePrincipal.class.getName());
        StandardEngine engine = new StandardEngine();
        engine.setName("Catalina");
        // An engine named Catalina gives the realm a parent container, as it would have inside a
        // running server.
        realm.setContainer(engine);
        realm.start();
    }

    private static Principal authenticate(String alias) throws Exception {
        // Wraps the single certificate in a chain of length one, the form the realm's certificate
        // authenticate method takes.
        return realm.authenticate(new X509Certificate[]{InMemoryDirectory.certificate(alias)});
    }

    @Test
    public void knownCertificateGivesPrincipalWithAttributesAndRoles() throws Exception {
        TomcatCustomUserPrincipal alice = (TomcatCustomUserPrincipal) authenticate("alice");
        assertEquals("aable", alice.getName());
        assertEquals("Able", alice.getAttributeValue("sn"));
        assertEquals("Contractor", alice.getAttributeValue("employeetype"));
        assertEquals(new HashSet(Arrays.asList(new String[]{
            "analyst", "reader", "Analysts", "Staff", "Contractors", "Agency Contractors",
            "People Contractors", "user"})),
                new HashSet(Arrays.asList(alice.getRoles())));
        assertTrue(realm.hasRole(alice, "Staff"));
        assertFalse(realm.hasRole(alice, "Engineers"));

        TomcatCustomUserPrincipal bob = (TomcatCustomUserPrincipal) authenticate("bob");
        // Bob's three roles, against Alice's eight, show that roles are built per directory entry.
        assertEquals(new HashSet(Arrays.asList(new String[]{"Analysts", "Staff", "user"})),
                new HashSet(Arrays.asList(bob.getRoles())));
    }

    @Test
    public void unknownExpiredOrMissingCertificateGivesNoPrincipal() throws Exception {
        assertNull(authenticate("dave"));
        // Dave is the unknown certificate and carol the expired one.
        assertNull(authenticate("carol"));
        // An empty chain covers the missing-certificate case.
        assertNull(realm.authenticate(new X509Certificate[0]));
    }

    @Test
    public void logoutAfterFailedLoginOrASecondLogoutSucceeds() throws Exception {
        LoginContext failed = new LoginContext("X509", new Subject(),
                new X509CallbackHandler(new X509Certificate[]{InMemoryDirectory.certificate("dave")}));
        try {
            failed.login();
            fail("unknown certificate logged in");
        } catch (LoginException expected) {
        }
        // Logout after a failed login must not throw.
        failed.logout();

        Subject subject = new Subject();
        LoginContext alice = new LoginContext("X509", subject,
                new X509CallbackHandler(new X509Certificate[]{InMemoryDirectory.certificate("alice")}));
        alice.login();
        assertFalse(subject.getPrincipals().isEmpty());
        alice.logout();
        assertTrue(subject.getPrincipals().isEmpty());
        // A second logout, after the principals are already cleared, must not throw.
        alice.logout();
    }
}
