/*
 * Exercises LocatorClient against the in-memory directory: attribute equality, filtered, scoped
 * and proxied searches, reads, typed lookups of people, servers, applications and group members,
 * and finding a DN by certificate. The directory is started and the client singleton fetched once,
 * before any test. The expected values (names, phone numbers, roles and DNs) are the entries of
 * directory.ldif and the keys of client.p12. The last test builds its own connection pool from the
 * properties file to show that a wrong key alias is refused.
 */
package gov.drarorio.services.locator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.drarorio.services.ldap.DirectoryServiceException;
import gov.drarorio.services.ldap.InMemoryDirectory;
import gov.drarorio.services.ldap.SearchParametersImpl;
import gov.drarorio.services.ldap.SearchScope;
import gov.drarorio.services.model.Application;
import gov.drarorio.services.model.Attributes;
import gov.drarorio.services.model.AttributesImpl;
import gov.drarorio.services.model.Person;
import gov.drarorio.services.model.Server;

import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

public class LocatorClientTest {

    /**
     * Has a space after the comma before "c=US". The DNs the client returns still compare equal to
     * ALICE and BOB as plain strings.
     */
    static final String BASE = "ou=CIA,ou=DCI,o=U.S. Government, c=US";
    static final String ALICE = "cn=Alice Able,ou=People," + BASE;
    static final String BOB = "cn=Bob Baker,ou=People," + BASE;

    private static LocatorClient client;

    @BeforeClass
    public static void startDirectory() throws Exception {
        InMemoryDirectory.start();
        client = LocatorClient.getInstance();
    }

    private static Attributes attrs(String name, String[] values) {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute(name, values);
        return attrs;
    }

    @Test
    public void attributesCompareBothWaysAndEqualOnesHashAlike() {
        Attributes one = attrs("mail", new String[]{"a@example.test"});
        Attributes two = attrs("mail", new String[]{"a@example.test", "b@example.test"});
        assertFalse(one.equals(two));
        assertFalse(two.equals(one));
        Attributes reordered = attrs("MAIL", new String[]{"B@example.test", "A@example.test"});
        assertEquals(two, reordered);
        assertEquals(two.hashCode(), reordered.hashCode());
    }

    @Test
    public void searchWithFilterBuiltFromAttributes() throws Exception {
        SearchParametersImpl params = new SearchParametersImpl(BASE);
        AttributesImpl filter = new AttributesImpl();
        filter.addAttribute("objectclass", "person");
        // The third cn value holds filter characters and must match no entry, so only Alice and
        // Bob come back.
        filter.addAttribute("cn", new String[]{"Alice Able", "Bob Baker", "Nobody (*)"});
        params.setFilter(filter);
        // uid is not requested and so comes back null, while dn is always filled in. The binary
        // certificate comes back under a lower-case name as Base64 text, which is decoded and
        // compared byte for byte.
        params.setReturnAttributes(new String[]{"sn", "userCertificate;binary"});

        Attributes[] found = client.search(params);
        assertEquals(2, found.length);
        HashSet dns = new HashSet();
        for (int i = 0; i < found.length; i++) {
            dns.add(found[i].getAttributeValue("dn"));
            assertNull(found[i].getAttributeValue("uid"));
        }
        assertEquals(new HashSet(Arrays.asList(new String[]{ALICE, BOB})), dns);
        // Results come in no fixed order, so Alice's entry is picked by DN.
        Attributes alice = ALICE.equals(found[0].getAttributeValue("dn")) ? found[0] : found[1];
        assertArrayEquals(InMemoryDirectory.certificate("alice").getEncoded(),
                Base64.decodeBase64(alice.getAttributeValue("usercertificate;binary")));
    }

    @Test
    public void searchHonoursScopeAndSizeLimit() throws Exception {
        SearchParametersImpl params = new SearchParametersImpl("ou=People," + BASE);
        params.setFilter("(objectclass=person)");
        params.setSearchScope(SearchScope.BASE);
        assertNull(client.search(params));

        params.setSearchScope(SearchScope.ONE);
        params.setMaxResults(2);
        assertEquals(2, client.search(params).length);
    }

    @Test
    public void proxySearchRunsAsTheProxiedUser() throws Exception {
        SearchParametersImpl params = new SearchParametersImpl(ALICE);
        params.setSearchScope(SearchScope.BASE);
        assertEquals(ALICE, client.proxySearch(params, BOB)[0].getAttributeValue("dn"));
        try {
            client.proxySearch(params, "cn=Nobody,ou=People," + BASE);
            fail("the server must refuse a proxied identity that does not exist");
        } catch (DirectoryServiceException expected) {
        }
    }

    @Test
    public void readReturnsOneEntry() throws Exception {
        Attributes bob = client.read(BOB);
        assertEquals(BOB, bob.getAttributeValue("dn"));
        assertEquals("bbaker", bob.getAttributeValue("uid"));
    }

    @Test
    public void locatePersonFillsThePerson() throws Exception {
        Person[] people = client.locatePerson(attrs("uid", new String[]{"aable"}));
        assertEquals(1, people.length);
        Person alice = people[0];
        assertEquals("Alice Marie Able", alice.getName().getFullName());
        assertEquals("Alice", alice.getName().getGivenName());
        assertEquals("AMA", alice.getName().getInitials());
        assertEquals("Directorate of Support", alice.getOrganization().getName());
        assertEquals("555-0101", alice.getUnsecurePhoneNumber());
        assertEquals("3-0101", alice.getSecurePhoneNumber());
        assertEquals("100001", alice.getAIN());
        assertEquals("CW100001", alice.getCWEID());
        assertEquals("Alice Able/Support", alice.getNotesID());
        assertEquals("1A01", alice.getRoomNumber());
        assertEquals("Headquarters", alice.getBuilding());
        assertEquals("Contractor", alice.getEmployeeType());
        assertEquals("aable@ic.example.test", alice.getICEmail());
        assertEquals(InMemoryDirectory.certificate("alice"), alice.getCertificates()[0]);
        assertEquals(new HashSet(Arrays.asList(new String[]{"analyst", "reader"})),
                new HashSet(Arrays.asList(alice.getRoles())));

        assertEquals(0, client.locatePerson(attrs("uid", new String[]{"nobody"})).length);
    }

    @Test
    public void locateServerAndApplication() throws Exception {
        Server[] servers = client.locateServer(attrs("cn", new String[]{"localhost"}));
        assertEquals(1, servers.length);
        assertEquals("localhost", servers[0].getName());
        assertEquals("CN=localhost,OU=Servers,OU=CIA,OU=DCI,O=U.S. Government,C=US",
                servers[0].getCertificates()[0].getSubjectX500Principal().getName());

        Application[] apps = client.locateApplication(attrs("cn", new String[]{"locator"}));
        assertEquals(1, apps.length);
        assertEquals("locator", apps[0].getName());
        assertEquals(InMemoryDirectory.certificate("locator"), apps[0].getCertificates()[0]);
    }

    @Test
    public void locateStaticGroupMembers() throws Exception {
        Person[] members = client.locateStaticGroupMembers("Analysts");
        HashSet names = new HashSet();
        for (int i = 0; i < members.length; i++) {
            names.add(members[i].getName().getSurname());
        }
        assertEquals(new HashSet(Arrays.asList(new String[]{"Able", "Baker"})), names);
        assertEquals(0, client.locateStaticGroupMembers("Nobody").length);
    }

    @Test
    public void locateDistinguishedNameByExactCertificate() throws Exception {
        assertEquals(ALICE, client.locateDistinguishedName(InMemoryDirectory.certificate("alice")));
        assertNull(client.locateDistinguishedName(InMemoryDirectory.certificate("dave")));
        assertLocateFails("twin");
        assertLocateFails("nocn");
    }

    private static void assertLocateFails(String alias) throws Exception {
        X509Certificate cert = InMemoryDirectory.certificate(alias);
        try {
            client.locateDistinguishedName(cert);
            fail(cert.getSubjectX500Principal() + " must not locate one entry");
        } catch (DirectoryServiceException expected) {
        }
    }

    @Test
    public void keyAliasMissingFromTheKeyStoreGetsNoConnection() throws Exception {
        Properties config = new Properties();
        InputStream in = LocatorClientTest.class.getResourceAsStream("/ss-locator.properties");
        config.load(in);
        in.close();
        config.setProperty(DirectoryConnectionPool.KEY_ALIAS_PROP, "nosuchkey");
        GenericLocator locator = new GenericLocatorImpl(new DirectoryConnectionPool(config).getPool());
        try {
            locator.read(BOB);
            fail("a connection without the client key must be refused");
        } catch (DirectoryServiceException expected) {
        }
    }
}
