/*
 * Loads environment-specific settings from a classpath resource named /env-<name>.properties and
 * caches one TypedMap per name in a static map. getEnv() picks the name from the "env" system
 * property or falls back to "default". A missing or unreadable file becomes a RuntimeException;
 * nothing is cached for that name, so the next call tries again.
 */
package gov.drarorio.services.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Environment {

    /**
     * Read and written only under the synchronized getEnv(String), since loadEnv is called only
     * from there.
     */
    private static Map envMap = new HashMap();

    public static TypedMap getEnv() {
        // For example, running with -Denv=prod loads /env-prod.properties.
        String env = System.getProperty("env");
        if (env != null) {
            return getEnv(env);
        } else {
            return getEnv("default");
        }
    }

    public static synchronized TypedMap getEnv(String env) {
        // Synchronized, so concurrent first calls load each file once into the plain HashMap.
        if (! envMap.containsKey(env)) {
            try {
                loadEnv(env);
            } catch (IOException e) {
                throw new RuntimeException("Unable to load '" + env + "' environment properties.",e);
            }
        }
        return (TypedMap) envMap.get(env);
    }

    private static void loadEnv(String envName) throws IOException {
        // The leading slash makes the name absolute on the classpath instead of relative to this
        // class's package.
        String envFile = "/env-" + envName + ".properties";
        InputStream is = Environment.class.getResourceAsStream(envFile);
        if (is == null) {
            throw new FileNotFoundException(envFile + " properties file not found in classpath.");
        }
        Properties env = new Properties();
        try {
            env.load(is);
        } finally {
            is.close();
        }
        Map envSpecificMap = new HashMap();
        // propertyNames also includes any default properties, and each value is copied into a
        // plain map before wrapping it in a TypedMap.
        Enumeration propNames = env.propertyNames();
        while (propNames.hasMoreElements()) {
            String prop = (String) propNames.nextElement();
            envSpecificMap.put(prop, env.getProperty(prop));
        }
        envMap.put(envName, new TypedMap(envSpecificMap));
    }

}
