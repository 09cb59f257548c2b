package gov.drarorio.services.protocol.classpath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Connection opened by {@link Handler}: its input stream is the classpath resource named by
 * the URL's path, for example <i>/html/home.html</i> for <i>classpath:/html/home.html</i>.
 */
public class ClasspathConnection extends URLConnection {

    private InputStream stream;

    /**
     * Create a connection to the resource that the URL's path names.
     *
     * @param url a <i>classpath:</i> URL with an absolute path
     */
    public ClasspathConnection(URL url) {
        super(url);
    }

    /**
     * Look up the resource.
     *
     * @throws FileNotFoundException if no resource of that path is on the classpath
     */
    public void connect() throws IOException {
        // getInputStream calls connect every time; the flag keeps the resource from being opened
        // more than once.
        if (!connected) {
            // Class.getResourceAsStream reads a leading slash as the classpath root; without one,
            // the path resolves against this class's package.
            stream = ClasspathConnection.class.getResourceAsStream(url.getPath());
            if (stream == null) {
                throw new FileNotFoundException(url.getPath() + " not found in classpath.");
            }
            connected = true;
        }
    }

    public InputStream getInputStream() throws IOException {
        connect();
        // Every call returns the same stream, so a second reader continues where the first one
        // stopped.
        return stream;
    }
}
