/*
 * Builds SSL socket factories from keystores named by the standard javax.net.ssl system properties
 * and proves each one by opening a connection to the in-memory directory through
 * DirectoryConnectionPoolFactory. One case reads an entry over the connection. Another leaves the
 * key password and trust store password unset and forces the client alias to locator. The last
 * expects a builder to fail at construction when no key store property is set.
 */
package gov.drarorio.services.ssl;

import static org.junit.Assert.assertEquals;

import gov.drarorio.services.keystore.SimpleAliasSelectionStrategy;
import gov.drarorio.services.keystore.SystemPropertyKeyStoreAccessStrategy;
import gov.drarorio.services.keystore.SystemPropertyTrustStoreAccessStrategy;
import gov.drarorio.services.ldap.DirectoryConnectionPoolFactory;
import gov.drarorio.services.ldap.InMemoryDirectory;

import netscape.ldap.LDAPConnection;

import org.junit.After;
import org.junit.Test;

public class SystemPropertyKeyStoreTest {

    /**
     * setProperties pairs each name with the value at the same index, so the order of this array
     * is the order of every values array.
     */
    private static final String[] PROPERTIES = {"keyStore", "keyStoreType", "keyStorePassword", "keyPassword",
        "trustStore", "trustStoreType", "trustStorePassword"};

    @After
    public void clearProperties() {
        for (int i = 0; i < PROPERTIES.length; i++) {
            // Clearing after each test keeps values from one test out of the next, which the
            // unset-key-store test relies on.
            System.clearProperty("javax.net.ssl." + PROPERTIES[i]);
        }
    }

    /** Sets the javax.net.ssl properties in the order of PROPERTIES; a null value stays unset. */
    private static void setProperties(String[] values) {
        for (int i = 0; i < PROPERTIES.length; i++) {
            // Indexes values by PROPERTIES, so a values array must hold at least seven entries.
            if (values[i] != null) {
                System.setProperty("javax.net.ssl." + PROPERTIES[i], values[i]);
            }
        }
    }

    @Test
    public void keyStoreFromSystemPropertiesOpensADirectoryConnection() throws Exception {
        InMemoryDirectory.start();
        String[] values = {InMemoryDirectory.SSL_DIR + "locator.p12", "PKCS12", "changeit", "changeit",
            InMemoryDirectory.SSL_DIR + "trust.p12", "PKCS12", "changeit"};
        setProperties(values);
        SSLSocketFactoryBuilder builder =
                new CustomKeyStoreSSLSocketFactoryBuilder(new SystemPropertyKeyStoreAccessStrategy());

        DirectoryConnectionPoolFactory factory =
                new DirectoryConnectionPoolFactory(builder, "localhost", InMemoryDirectory.PORT);
        // The finally block hands the connection back to destroyObject even when the read or
        // assertion fails.
        LDAPConnection conn = (LDAPConnection) factory.makeObject();
        try {
            assertEquals("locator", conn.read("cn=locator,ou=Applications,ou=CIA,ou=DCI,o=U.S. Government, c=US")
                    .getAttribute("cn").getStringValueArray()[0]);
        } finally {
            factory.destroyObject(conn);
        }
    }

    @Test
    public void unsetKeyAndTrustStorePasswordsAreNotNeeded() throws Exception {
        InMemoryDirectory.start();
        // keyPassword and trustStorePassword, at indexes 3 and 6, stay null, so those two
        // properties are never set.
        String[] values = {InMemoryDirectory.SSL_DIR + "locator.p12", "PKCS12", "changeit", null,
            InMemoryDirectory.SSL_DIR + "trust-nopass.p12", "PKCS12", null};
        setProperties(values);
        SSLSocketFactoryBuilder builder = new AliasForcingSSLSocketFactoryBuilder(
                new SystemPropertyKeyStoreAccessStrategy(), new SystemPropertyTrustStoreAccessStrategy(),
                new SimpleAliasSelectionStrategy("locator"));

        DirectoryConnectionPoolFactory factory =
                new DirectoryConnectionPoolFactory(builder, "localhost", InMemoryDirectory.PORT);
        // Making and destroying one connection is the whole check, since a failing SSL setup would
        // throw here.
        factory.destroyObject(factory.makeObject());
    }

    @Test(expected = IllegalStateException.class)
    public void unsetKeyStorePropertyIsAnError() {
        // No javax.net.ssl.keyStore property is set here, so the constructor itself must throw.
        new CustomKeyStoreSSLSocketFactoryBuilder(new SystemPropertyKeyStoreAccessStrategy());
    }
}
