package com.lanmerix.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {
    /**
     * Signs content with the Base64 PKCS#8 RSA key: SHA256withRSA when rsa2, else SHA1withRSA.
     * Returns "" when the key cannot be used.
     */
    public static String sign(String content, String privateKey, boolean rsa2) {
        try {
            // The key must be PKCS#8 bytes in Base64. Bad Base64 or a key that is not RSA falls
            // into the catch below.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(keySpec));
            // Content is signed as UTF-8 bytes, so the verifier must hash the same encoding.
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including null content, gives an empty string instead of an exception.
            return "";
        }
    }
}
