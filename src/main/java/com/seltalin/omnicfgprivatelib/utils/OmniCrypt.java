/*
 * Encrypts bytes and returns them as lower-case hex. The key is hashed with MD5 into a 16-byte
 * AES-128 key, the data is encrypted with PKCS#5 padding, and each output byte becomes two hex
 * digits. One lazily created instance is shared by all callers.
 */
package com.seltalin.omnicfgprivatelib.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts command data with the key from KeyExchange: AES-128 (ECB, PKCS#5) under the MD5 of the
 * key, written as lower-case hex so it fits in an SSID.
 */
class OmniCrypt {
    private static OmniCrypt instance;

    private OmniCrypt() {
    }

    static synchronized OmniCrypt getInstance() {
        if (instance == null) {
            instance = new OmniCrypt();
        }
        return instance;
    }

    String getCipherText(byte[] plain, byte[] key) {
        try {
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            byte[] out = cipher.doFinal(plain);
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                // %02x keeps leading zeros, so 0x0a gives "0a" and a 16-byte block becomes 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
