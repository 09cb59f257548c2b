/*
 * Exercises DevelopmentJAASRealm, started the way Tomcat would start it, where a user name with
 * any password yields a principal carrying attributes and roles, and unknown or malformed names
 * yield null. It also drives the JAAS login configuration directly through a LoginContext to check
 * that logout empties the subject's principals and can be repeated.
 */
package gov.drarorio.services.security.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.drarorio.services.ldap.NameCallbackHandler;

import java.util.Arrays;
import java.util.HashSet;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.junit.Test;

public class DevelopmentJAASRealmTest {

    /**
     * Reuses the X509 realm test's setup, so both realm tests configure principal classes and
     * container the same way.
     */
    private static DevelopmentJAASRealm realm(String appName) throws Exception {
        DevelopmentJAASRealm realm = new DevelopmentJAASRealm();
        X509JAASRealmTest.startAsTomcat(realm, appName);
        return realm;
    }

    @Test
    public void userFileGivesPrincipalWithAttributesAndRoles() throws Exception {
        // Both JAAS application names must give the same user, attributes and roles for aable.
        String[] appNames = {"Development", "DevelopmentFile"};
        for (int i = 0; i < appNames.length; i++) {
            DevelopmentJAASRealm realm = realm(appNames[i]);
            TomcatCustomUserPrincipal user = (TomcatCustomUserPrincipal) realm.authenticate("aable", "any");
            assertEquals("aable", user.getName());
            assertEquals("Alice Able", user.getAttributeValue("cn"));
            assertEquals(2, user.getAttributeValues("mail").length);
            // Roles are compared as sets, so the order getRoles returns does not matter.
            assertEquals(new HashSet(Arrays.asList(new String[]{"analyst", "reader", "Analysts", "Contractors"})),
                    new HashSet(Arrays.asList(user.getRoles())));
            assertTrue(realm.hasRole(user, "reader"));
            assertFalse(realm.hasRole(user, "Engineers"));
        }
    }

    @Test
    public void unknownEmptyOrPathNamesGiveNoPrincipal() throws Exception {
        DevelopmentJAASRealm realm = realm("Development");
        assertNull(realm.authenticate("nobody", "any"));
        assertNull(realm.authenticate("", "any"));
        // A name containing a relative path must resolve to nothing, just like an unknown name.
        assertNull(realm.authenticate("../users/aable", "any"));
    }

    @Test
    public void secondLogoutSucceeds() throws Exception {
        Subject subject = new Subject();
        LoginContext login = new LoginContext("Development", subject, new NameCallbackHandler("aable"));
        login.login();
        login.logout();
        assertTrue(subject.getPrincipals().isEmpty());
        // A second logout on the same context must not throw.
        login.logout();
    }
}
