/*
 * Hashes a string's UTF-8 bytes with MD5 or SHA-256 and returns the digest as lowercase hex, 32 or
 * 64 characters long.
 */
package crud.pro.orm.utls.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashCryptoUtils {

    public static String encrypt_md5_hex(String str) {
        return hashHex("MD5", str);
    }

    public static String encrypt_sha256_hex(String str) {
        return hashHex("SHA-256", str);
    }

    // 对UTF-8字节做摘要，返回小写十六进制
    private static String hashHex(String algorithm, String str) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits, so byte 0x0a gives "0a" and the length stays
                // fixed.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide both MD5 and SHA-256, so this is not expected
            // to happen; the checked exception is turned into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
