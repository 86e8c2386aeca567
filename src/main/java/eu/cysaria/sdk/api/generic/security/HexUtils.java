/*
 * Encodes two lower case hex digits per byte and decodes pairs of digits back.
 */
package eu.cysaria.sdk.api.generic.security;

/**
 * Converts byte arrays to lower case hex strings and back.
 */
public class HexUtils {
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    public static String hexEncode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble comes first; the mask after the shift drops sign extension, so the
            // byte -81 (0xAF) gives "a" then "f".
            sb.append(HEX_CHARS[(b >> 4) & 0xF]);
            sb.append(HEX_CHARS[b & 0xF]);
        }
        return sb.toString();
    }

    public static byte[] hexDecode(String hex) {
        // An odd length ignores the last character; a non-hex pair makes parseInt throw
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Pairs give 0 to 255, and the cast wraps values above 127, so "ff" becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
