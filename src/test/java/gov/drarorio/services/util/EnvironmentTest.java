/*
 * Reads the test environment through Environment and checks TypedMap's typed getters. It also
 * checks that an absent key throws IllegalArgumentException, that getEnv without a name follows
 * the env system property, and that an unknown name throws.
 */
package gov.drarorio.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EnvironmentTest {

    @Test
    public void readsTypedValuesOfTheNamedEnvironment() {
        TypedMap env = Environment.getEnv("test");
        assertEquals("test directory", env.getString("name"));
        assertEquals(Integer.valueOf(10636), env.getInteger("port"));
        assertEquals(Long.valueOf(60000L), env.getLong("maxWait"));
        assertEquals(Boolean.TRUE, env.getBoolean("secure"));
        // The port read as a string array gives its text as the first element.
        assertEquals("10636", env.getStringArray("port")[0]);
        try {
            env.getString("absent");
            fail("an absent key must throw");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void environmentNameComesFromTheEnvProperty() {
        System.setProperty("env", "test");
        try {
            // assertSame shows that each lookup of a name hands back the same map instance.
            assertSame(Environment.getEnv("test"), Environment.getEnv());
        } finally {
            System.clearProperty("env");
        }
    }

    @Test(expected = RuntimeException.class)
    public void missingEnvironmentThrows() {
        Environment.getEnv("nosuchenvironment");
    }
}
