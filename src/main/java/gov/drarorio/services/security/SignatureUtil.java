/*
 * Signs and verifies byte arrays through java.security.Signature, either with an algorithm the
 * caller names or with DEFAULT_ALGORITHM through the shorter overloads. Each call creates its own
 * Signature object, so calls share no state.
 */
package gov.drarorio.services.security;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class SignatureUtil {
    public static final String DEFAULT_ALGORITHM = "MD5withRSA";

    public static byte[] sign(byte[] data, PrivateKey privateKey) throws GeneralSecurityException {
        return sign(DEFAULT_ALGORITHM, data, privateKey);
    }

    public static byte[] sign(String algorithm, byte[] data, PrivateKey privateKey) throws GeneralSecurityException {
        // getInstance throws NoSuchAlgorithmException, which is a GeneralSecurityException, when
        // no installed provider supports the algorithm name.
        Signature sig = Signature.getInstance(algorithm);

        sig.initSign(privateKey);

        sig.update(data);

        return sig.sign();
    }

    public static boolean verify(byte[] data, byte[] signature, PublicKey publicKey) throws GeneralSecurityException {
        return verify(DEFAULT_ALGORITHM, data, signature, publicKey);
    }


    public static boolean verify(String algorithm, byte[] data, byte[] signature, PublicKey publicKey) throws GeneralSecurityException {
        Signature sig = Signature.getInstance(algorithm);

        sig.initVerify(publicKey);

        sig.update(data);

        // Returns false when the signature does not match the data; a malformed signature can
        // throw SignatureException instead.
        return sig.verify(signature);
    }
}
