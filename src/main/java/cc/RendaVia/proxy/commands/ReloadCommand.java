/*
 * Registers a proxy command that reloads the plugin configuration and then replies to whoever ran
 * it. A static initializer first fills the index table `ints` and then the text table `messages`.
 * The constructor and `execute` read every name, alias, key and reply through those two tables, so
 * both init methods must finish before any instance is built. The command name and aliases come
 * straight from `messages`, while the permission is looked up in `Bungee.configuration` under a
 * key held there.
 */
package cc.RendaVia.proxy.commands;

import cc.RendaVia.proxy.Bungee;
import cc.RendaVia.proxy.utils.Color;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class ReloadCommand extends Command {

    /**
     * Decoded texts, reached only through entries of `ints`; the array length is `ints[5]`.
     */
    private static String[] messages;
    /**
     * Index table built by `initInts`; array slots, the DES key length and the cipher mode are all
     * read from it.
     */
    private static int[] ints;

    static {
        // `initInts` has to run first, because `initStrings` sizes and fills `messages` through
        // `ints`.
        initInts();
        initStrings();
    }

    private static boolean lessThan(int a, int b) {
        return a < b;
    }

    private static void initStrings() {
        messages = new String[ints[5]];

        messages[ints[0]] = decodeXor("", "");
        messages[ints[1]] = decrypt("", "");
        messages[ints[2]] = decryptDes("", "");
        messages[ints[3]] = decryptDes("", "");
        messages[ints[4]] = decryptDes("", "");
    }

    @Override
    public void execute(CommandSender sender, String[] strings) {
        Bungee.getInstance().reloadConfig();
        sender.sendMessage(Color.translate(messages[ints[4]]));
    }

    public ReloadCommand() {
        // The permission is read from `Bungee.configuration` when the command is built, so the
        // configuration must already be loaded, and a later reload leaves this instance's
        // permission unchanged.
        super(messages[ints[0]], Bungee.configuration.getString(messages[ints[1]]), new String[]{messages[ints[2]],
                messages[ints[3]]});
    }

    /**
     * Base64-decodes the first argument as UTF-8, then XORs each char with the key char at the
     * same position modulo the key length, so a key of length 3 is applied as key chars 0,1,2,0,1
     * across five chars.
     */
    private static String decodeXor(String string, String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArray = string2.toCharArray();
        int n = ints[0];
        char[] cArray2 = string.toCharArray();
        int n2 = cArray2.length;
        int n3 = ints[0];
        while (lessThan(n3, n2)) {
            char c = cArray2[n3];
            stringBuilder.append((char)(c ^ cArray[n % cArray.length]));
            "".length();
            ++n;
            ++n3;
            "".length();
            // The condition compares 2 with -2 and is always false, so the loop ends only after
            // every char is processed.
            if ("  ".length() < -"  ".length()) {
                return null;
            }
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Hashes the second argument with `MessageDigest`, keeps the first `ints[6]` bytes as a DES
     * key, and decrypts the Base64-decoded first argument; `ints[2]` equals `Cipher.DECRYPT_MODE`.
     * Any exception is printed and null is returned, so a `messages` slot can hold null.
     */
    private static String decryptDes(final String s, final String srcData) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(srcData.getBytes(StandardCharsets.UTF_8)),
                    ints[6]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(ints[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * `ints[1]` to `ints[3]` are the lengths 1, 2 and 3 of space strings; the other entries come
     * from constant arithmetic.
     */
    private static void initInts() {
        ints = new int[7];
        ints[0] = (104 + 8 - 53 + 185 ^ 163 + 73 - 165 + 110) & (0xD9 ^ 0xB3 ^ (0x8 ^ 0x23) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0xC4 ^ 0xC0;
        ints[5] = 0xC0 ^ 0xC5;
        ints[6] = 11 + 45 - 5 + 129 ^ 32 + 11 - -145 + 0;
    }

    /**
     * Works like `decryptDes`, but the whole digest becomes the key with no truncation; failures
     * are printed and yield null.
     */
    private static String decrypt(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)),
                    "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(ints[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
