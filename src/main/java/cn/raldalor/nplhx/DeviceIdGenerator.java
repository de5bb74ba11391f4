/*
 * A singleton that turns strings into lowercase hex MD5 digests. generate joins a uid, a hash and
 * a timestamp with "|" and digests the result.
 */
package cn.raldalor.nplhx;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The device id sent with each request: a digest of the device uuid, bound to uid and time.
 */
public class DeviceIdGenerator {
    private static final DeviceIdGenerator INSTANCE = new DeviceIdGenerator();

    public static DeviceIdGenerator getInstance() {
        return INSTANCE;
    }

    public String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each signed byte as two unsigned hex digits, so -1 gives "ff", and
                // the 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String generate(String uid, String hash, String timestamp) {
        // uid "7", hash "ab" and timestamp "100" are digested as "7|ab|100".
        return hash(uid + "|" + hash + "|" + timestamp);
    }
}
