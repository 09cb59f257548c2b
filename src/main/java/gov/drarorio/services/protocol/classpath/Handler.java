package gov.drarorio.services.protocol.classpath;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Description: This is reader that accepts url string of the type:
 * <i>classpath:/html/home.html </i>
 * And then will return the <i>"/html/home.html"</i> file
 * if it is located anywhere in the classpath.
 */
public class Handler extends URLStreamHandler {


    /**
     * The JVM reads this '|'-separated list of package prefixes and looks for
     * <prefix>.<protocol>.Handler.
     */
    private final static String SYSTEM_PROPERTY = "java.protocol.handler.pkgs";


    protected URLConnection openConnection(URL url) throws IOException {
        // A relative file part is refused before any connection is built.
        if (!url.getFile().startsWith("/")) {
            throw new IOException("classpath URL must be absolute " +
                    "(start with a '/')");
        }

        return new ClasspathConnection(url);
    }


    /**
     * Register this package and the {@link Handler} with
     * the system.  This method must be called before (or
     * on the first use of) a <code>classpath: </code>
     * URL.
     */

    public final static void register() {
        // Determine this classes package name...
        String classPackage = Handler.class.getPackage().getName();
        // get the base package name
        String protocolPackage = classPackage.substring(0, classPackage.lastIndexOf("."));

        // This registers the parent package, so the JVM finds this class as
        // <parent>.classpath.Handler.
        String handlers = System.getProperty(SYSTEM_PROPERTY);

        if (handlers == null) {
            System.setProperty(SYSTEM_PROPERTY,
                    protocolPackage);

        } else if (handlers.indexOf(protocolPackage) == -1) {
            // Append ourselves to the current property
            handlers += "|" + protocolPackage;
            // Other registered packages are kept; the indexOf check stops repeated calls from
            // adding ours twice.
            System.setProperty(SYSTEM_PROPERTY, handlers);
        }
    }
}
