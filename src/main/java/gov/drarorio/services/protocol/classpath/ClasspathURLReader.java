/*
 * Returns a new Handler for the exact, case-sensitive protocol name "classpath" and null for any
 * other name.
 */
package gov.drarorio.services.protocol.classpath;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Factory that supplies the "classpath" URL handler.
 */
public class ClasspathURLReader implements URLStreamHandlerFactory {

    public URLStreamHandler createURLStreamHandler(String protocol) {
        if(protocol.equals("classpath")){
            return new Handler();
        }
        // Returning null lets the URL class fall back to its default handler lookup for this
        // protocol.
        return null;
    }
}
