/*
 * Checks the classpath: URL scheme two ways: through the registered Handler, and through a stream
 * handler from ClasspathURLReader passed straight to the URL constructor, which needs no
 * registration. Both read env-test.properties from the classpath and look for a known key. A path
 * without a leading slash must already fail at openConnection.
 */
package gov.drarorio.services.protocol.classpath;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.junit.Test;

public class ClasspathURLTest {

    /**
     * Closes the stream in finally, so a failed parse still releases the resource.
     */
    private static Properties load(URL url) throws IOException {
        Properties props = new Properties();
        InputStream in = url.openStream();
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }

    @Test
    public void registeredHandlerOpensClasspathResources() throws Exception {
        Handler.register();
        assertTrue(load(new URL("classpath:/env-test.properties")).containsKey("port"));
    }

    @Test
    public void factorySuppliesTheHandler() throws Exception {
        URL url = new URL(null, "classpath:/env-test.properties",
                new ClasspathURLReader().createURLStreamHandler("classpath"));
        assertTrue(load(url).containsKey("name"));
    }

    @Test(expected = IOException.class)
    public void relativePathIsRefused() throws Exception {
        Handler.register();
        // No connect or read happens here; the IOException must come from openConnection alone.
        new URL("classpath:env-test.properties").openConnection();
    }
}
