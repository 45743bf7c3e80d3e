/*
 * Verifies a signature against a public key. Bad base64, a bad key or a crypto failure throws
 * rather than returning false.
 */
package com.cynorix.msdk.core.util;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class RsaUtil {
    /**
     * Checks a base64 SHA256withRSA signature of src against a base64 X.509 public key.
     */
    public static boolean verify(String src, String signature, String publicKeyBase64) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyBase64)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        // The text is hashed as UTF-8, so the signer must have signed those same bytes.
        verifier.update(src.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.getDecoder().decode(signature));
    }
}
