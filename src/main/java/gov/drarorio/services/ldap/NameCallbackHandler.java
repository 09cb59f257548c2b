package gov.drarorio.services.ldap;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * JAAS callback handler that answers a {@link NameCallback} with a fixed name.
 */
public class NameCallbackHandler implements CallbackHandler {

    private String name;

    /**
     * Create a new instance
     *
     * @param name the name to answer with
     */
    public NameCallbackHandler(String name) {
        // The same name answers every NameCallback in every call to handle.
        this.name = name;
    }

    /**
     * Answers every {@link NameCallback} with the name.
     *
     * @throws UnsupportedCallbackException for any other callback
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // An unsupported callback stops the loop; callbacks before it have already been answered,
        // and those after it are left untouched.
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                ((NameCallback) callbacks[i]).setName(name);
            } else {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
}
