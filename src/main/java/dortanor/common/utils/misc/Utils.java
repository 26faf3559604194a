package dortanor.common.utils.misc;

/**
 * Conversions used by the Encryptor to read its keys.
 */
public class Utils {

    /**
     * Turns a string of hexadecimal digits into the bytes it spells, two digits per byte, the
     * first digit being the high half, e.g. "0A1f" gives {0x0A, 0x1F}.
     *
     * @throws IllegalArgumentException if the length is odd or a character is no hex digit
     */
    public static byte[] hexFromString(String hex) {
        // An empty string passes and gives an empty array.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + (high < 0 ? 2 * i : 2 * i + 1));
            }
            // The high digit fills the upper four bits, e.g. '1','f' gives (1 << 4) | 15 = 0x1F.
            // The cast turns values above 0x7F into negative bytes.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
