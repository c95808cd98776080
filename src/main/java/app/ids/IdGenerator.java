/*
 * Builds short string ids from the current time in milliseconds, written in base 64; ids made
 * within the same millisecond get a counter suffix.
 */
package app.ids;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class IdGenerator {
    private static String lastId;
    private static char[] alphabet;
    private static int alphabetLength;
    private static int counter;
    private static Map<Character, Integer> charValues;

    static {
        alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();
        alphabetLength = alphabet.length;
        counter = 0;
        charValues = new HashMap<Character, Integer>(alphabetLength);
        for (int i = 0; i < alphabetLength; i++) {
            charValues.put(alphabet[i], i);
        }
    }

    /**
     * Prepends remainders, so the most significant digit comes first: 0 gives "0", 64 gives "10"
     * and 4095 gives "__". Expects a value that is not negative.
     */
    public static String encode(long value) {
        StringBuilder builder = new StringBuilder();
        do {
            builder.insert(0, alphabet[(int) (value % alphabetLength)]);
            value /= alphabetLength;
        } while (value > 0);
        return builder.toString();
    }

    public static String nextId() {
        String candidate = encode(new Date().getTime());
        if (!candidate.equals(lastId)) {
            counter = 0;
            lastId = candidate;
            return candidate;
        } else {
            // A repeat within the same millisecond gets ".0", the next ".1", and so on; lastId
            // stays the plain timestamp.
            return candidate + "." + encode(counter++);
        }
    }
}
