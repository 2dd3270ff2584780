package com.elmerio.jiaoyou.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Wire encoding of the encrypted requests (haes / hdata):
 * a fresh AES-128 key encrypts the UTF-8 text with AES/CBC/PKCS5Padding, hdata = Base64(16-byte IV + ciphertext);
 * haes = Base64(RSA/ECB/PKCS1Padding of the raw AES key) with the server's public key below.
 * Base64 is standard, no line breaks. The server holds the matching private key.
 */
public class AlgorithmUtil {

    /** RSA 2048 public key, X.509 DER, Base64. */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkg25i8IDANNGOFmQMGA0lsE0mUQvJE3hRGOBjDlTM8YsbHce7iVAhwy3T9A/b0sapkevIVbA+8jDHIFhT5sRHzL9RTf025+3DGhaRLtxWGXF9gJQoq19xVQgAR+jg6mktqLBst63uX7yxPgkmG8OU5UApFr+NTLxeI1++sLP6YF0xw7IUu4o9UpmqiKOTaRdjF3i2XTiVB3wZE9UJ4V2LrVFlt1RDIxObvyyeEA2DROYKv2V5C0kYyb4IQlRndNEMTdYtl3Gf8gGxvByQ0OJAQG/A4HGXnuEZ70NYR81Dl9TVPO+co6JTpqhBOU8elJhMop8zJMjFtod0oIxGbmiCwIDAQAB";

    public static String[] encryptByPublicKey(String data) throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128);
        SecretKey aesKey = keyGenerator.generateKey();
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
        byte[] encrypted = aes.doFinal(data.getBytes(StandardCharsets.UTF_8));
        byte[] ivAndData = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, ivAndData, 0, iv.length);
        System.arraycopy(encrypted, 0, ivAndData, iv.length, encrypted.length);

        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] haes = rsa.doFinal(aesKey.getEncoded());

        Base64.Encoder encoder = Base64.getEncoder();
        return new String[]{encoder.encodeToString(haes), encoder.encodeToString(ivAndData)};
    }
}
