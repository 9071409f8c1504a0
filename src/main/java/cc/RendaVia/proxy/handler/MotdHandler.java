/*
 * Rewrites the proxy's server-list ping description from configuration when a configured entry is
 * present. At class load, the static block first fills an integer table and then builds a string
 * table of config keys and replacement texts with three decoding routines, which all read the
 * integer table. onServerListPing then uses those strings to look up, rewrite and colour the
 * description. Constructing the handler registers it with the plugin manager so ping events reach
 * it.
 */
package cc.RendaVia.proxy.handler;

import cc.RendaVia.proxy.Bungee;
import cc.RendaVia.proxy.utils.Color;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class MotdHandler extends Handler implements Listener {
    /**
     * Integers used as array indices, the cipher mode and the key length, so it must be filled
     * before any string is decoded.
     */
    private static int[] intConstants;
    /**
     * Config keys and placeholder/replacement pairs read by onServerListPing, decoded once at
     * class load.
     */
    private static String[] decodedStrings;

    static {
        // This must run before initDecodedStrings because every decoder reads intConstants; in the
        // other order it would hit a null array.
        initIntConstants();
        initDecodedStrings();
    }

    private static void initIntConstants() {
        intConstants = new int[9];
        intConstants[0] = (0xc4 ^ 0xc0 ^ (0x76 ^ 0x7b)) & (0xdf ^ 0xaa ^ (0x2c ^ 0x50) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x70 ^ 0x74;
        intConstants[5] = 0xa0 ^ 0x93 ^ (0x95 ^ 0xa3);
        intConstants[6] = " ".length() ^ (0x9b ^ 0x9c);
        intConstants[7] = 0x41 ^ 0x61 ^ (0x61 ^ 0x46);
        intConstants[8] = 0xd6 ^ 0x8f ^ (0x75 ^ 0x24);
    }

    /**
     * HIGHEST runs after lower-priority listeners, so this description replaces changes they make.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onServerListPing(ProxyPingEvent evt) {
        // If the first config key is unset, the ping response is left as it is.
        if (Bungee.configuration.getString(decodedStrings[0]) == null) {
            return;
        }

        ServerPing ping = evt.getResponse();
        // Both replacements run on the raw config text before colour codes are translated.
        String description = Color.translate(Bungee.configuration
                .getString(decodedStrings[1])
                .replace(decodedStrings[2], decodedStrings[3])
                .replace(decodedStrings[4], decodedStrings[5]));
        // applied after colour translation
        description = description.replace(decodedStrings[6], decodedStrings[7]);
        ping.setDescription(description);

        evt.setResponse(ping);
    }

    /**
     * Hashes the key and keeps only the first intConstants[8] bytes of the digest as the DES key,
     * then Base64-decodes and decrypts the input; any exception prints a stack trace and yields
     * null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(
                MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initDecodedStrings() {
        // Each slot is filled by one of three decoders, so a decoder that fails leaves that entry
        // null.
        decodedStrings = new String[intConstants[8]];
        decodedStrings[intConstants[0]] = decryptCipher("", "");
        decodedStrings[intConstants[1]] = decryptCipher("", "");
        decodedStrings[intConstants[2]] = xorDecode("", "");
        decodedStrings[intConstants[3]] = xorDecode("", "");
        decodedStrings[intConstants[4]] = decryptDes("", "");
        decodedStrings[intConstants[5]] = xorDecode("", "");
        decodedStrings[intConstants[6]] = decryptCipher("", "");
        decodedStrings[intConstants[7]] = decryptCipher("", "");
    }

    public MotdHandler(Bungee bungee) {
        super(bungee);
        // Once constructed, the handler is registered under the passed plugin and receives ping
        // events.
        ProxyServer.getInstance().getPluginManager().registerListener(bungee, this);
    }

    private static String decryptCipher(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as the key with no truncation.
            SecretKeySpec secretKey = new SecretKeySpec(
                    (MessageDigest.getInstance("")).digest(key.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input, then XORs it with the repeating key
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);

        StringBuilder output = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key index grows without bound and wraps by modulo.
        int keyIndex = intConstants[0];

        for (char c : encoded.toCharArray()) {
            // With a three-char key, index 4 gives 4 % 3 = 1, so keyChars[1] is XORed with that
            // character.
            output.append((char) (c ^ keyChars[keyIndex++ % keyChars.length]));
        }

        return String.valueOf(output);
    }
}
