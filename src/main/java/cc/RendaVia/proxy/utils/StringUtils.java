/*
 * Formats millisecond durations as seconds, or as minutes and seconds, and checks a name against a
 * remote lookup. The format patterns and the lookup URL prefix are held in a string table that the
 * static initializer builds. The integer constants are set first, because the table size and every
 * index come from them. The private decode helpers then produce each table entry.
 */
package cc.RendaVia.proxy.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {
	private static String[] stringTable;
	private static int[] intConstants;
	
    /**
     * Adding 0.0f turns the unboxed Long into a float, so the division keeps its fraction. A null
     * argument throws on unboxing.
     */
    public static String formatMilisecondsToSeconds(final Long n) {
        return String.format(StringUtils.stringTable[StringUtils.intConstants[0]], (n + 0.0f) / 1000.0f);
    }
    public static String formatMilisecondsToMinutes(final Long n) {
        // Whole minutes are n/1000/60 and the remaining seconds are n/1000%60, so 125000 ms gives
        // 2 and 5.
        return String.format(StringUtils.stringTable[StringUtils.intConstants[1]], n / 1000L / 60L, n / 1000L % 60L);
    }
    /**
     * Base64-decodes the first argument as UTF-8, then XORs each character with the key character
     * at the running position modulo the key length, cycling through the key.
     */
    private static String xorDecode(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        int n = StringUtils.intConstants[0];
        final char[] charArray = s.toCharArray();
        for (int length = charArray.length, i = StringUtils.intConstants[0]; isLessThan(i, length); ++i) {
            sb.append((char)(charArray[i] ^ s2.toCharArray()[n % s2.toCharArray().length]));
            "".length();
            ++n;
            "".length();
            if ((0x52 ^ 0x14) <= -(0x6 ^ 0x7)) {
                return null;
            }
        }
        return String.valueOf(sb);
    }
    private static String aesDecrypt(final String value, final String s) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(StringUtils.intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    public static boolean isPremium(final String s) {
        // The URL is the stored prefix with the name appended, and only the first line of the
        // response is read.
        try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new URL(String.valueOf(new StringBuilder(StringUtils.stringTable[StringUtils.intConstants[2]]).append(s))).openStream()))) {
            if (bufferedReader.readLine() != null) {
                // Any first line, even an empty one, counts as a match and returns true.
                return StringUtils.intConstants[1] != 0;
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return StringUtils.intConstants[0] != 0;
        }
        return StringUtils.intConstants[0] != 0;
    }
    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }
    
    static {
        initIntConstants();
        initStringTable();
    }
    
    private static void initIntConstants() {
        // Slots 1 to 3 get 1, 2 and 3 from string lengths. They serve as table indices and the
        // table size, and slot 2 is also the mode passed to Cipher.init, which equals
        // Cipher.DECRYPT_MODE.
        StringUtils.intConstants = new int[4];
        StringUtils.intConstants[0] = (0x4e ^ 8 ^ (0x80 ^ 0xa4)) & (0xa1 ^ 0xb3 ^ (0x29 ^ 0x59) ^ -" ".length());
        StringUtils.intConstants[1] = " ".length();
        StringUtils.intConstants[2] = "  ".length();
        StringUtils.intConstants[3] = "   ".length();
    }
    
    private static void initStringTable() {
        // This must run after initIntConstants, whose values supply the table size and its
        // indices.
        StringUtils.stringTable = new String[StringUtils.intConstants[3]];
        StringUtils.stringTable[StringUtils.intConstants[0]] = xorDecode("", "");
        StringUtils.stringTable[StringUtils.intConstants[1]] = xorDecode("", "");
        StringUtils.stringTable[StringUtils.intConstants[2]] = aesDecrypt("", "");
    }
}
