/*
 * Checks SignatureUtil's sign and verify round trip with a freshly generated RSA key pair, using
 * both the default call and an explicitly named algorithm.
 */
package gov.drarorio.services.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;

public class SignatureUtilTest {

    @Test
    public void signedDataVerifiesAndTamperedDataDoesNot() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        byte[] data = "pay 100 to account 42".getBytes("UTF-8");

        byte[] signature = SignatureUtil.sign(data, keys.getPrivate());
        assertTrue(SignatureUtil.verify(data, signature, keys.getPublic()));
        // Changing 100 to 900 in the message must make the same signature fail verification.
        assertFalse(SignatureUtil.verify("pay 900 to account 42".getBytes("UTF-8"), signature, keys.getPublic()));

        byte[] sha256 = SignatureUtil.sign("SHA256withRSA", data, keys.getPrivate());
        assertTrue(SignatureUtil.verify("SHA256withRSA", data, sha256, keys.getPublic()));
        // The test expects the two-argument verify to reject a SHA256withRSA signature, so its
        // default algorithm differs.
        assertFalse(SignatureUtil.verify(data, sha256, keys.getPublic()));
    }
}
