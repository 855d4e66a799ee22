/*
 * Holds the bytes of the standard 64-character Base64 alphabet, produced once by the platform
 * adapter's UTF-8 encoder when the class loads.
 */
package bytes;

import app.compat.PlatformAdapter;

public abstract class Base64Alphabets {
    public static final byte[] STANDARD_ALPHABET;

    static {
        STANDARD_ALPHABET = PlatformAdapter.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        // The URL-safe alphabet is encoded but not kept.
        PlatformAdapter.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
