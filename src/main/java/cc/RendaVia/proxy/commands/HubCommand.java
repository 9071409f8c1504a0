/*
 * Implements a proxy chat command that sends the calling player to a server named in the plugin
 * configuration. A static initializer first fills an integer table of indices and then a string
 * table whose entries come from the three private decoding helpers. Every command name, alias,
 * message and configuration key the command uses is read from these tables, so the integer table
 * must exist before the string table is built. On execution, a non-player sender only gets a
 * message, while a player is checked against configured permissions and their current server
 * before being connected to one of two configured servers.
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
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class HubCommand extends Command {
    /**
     * Decoded strings, reached only through intTable indices; filled once at class load and
     * afterwards only read.
     */
    private static String[] stringTable;
    /**
     * Index and parameter constants; every stringTable lookup and the cipher mode go through it.
     */
    private static int[] intTable;

    static {
        // Order matters: initStringTable sizes and indexes its array with intTable values, and the
        // decoders read intTable too, so swapping these calls would dereference a null intTable.
        initIntTable();
        initStringTable();
    }

    // XOR + Base64 decode
    private static String decodeXor(String encoded, String key) {
        // The input is Base64 text; it is turned back into a UTF-8 string before the XOR step, so
        // the key is applied per character, not per raw byte.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intTable[0];

        for (char c : encoded.toCharArray()) {
            // The modulo cycles the key, so a key shorter than the text repeats: a 3-char key is
            // applied at positions 0, 1, 2, 0, 1 and so on.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    // Decrypts with a key derived from a digest of the given key
    private static String decryptAes(String encrypted, String key) {
        try {
            // The key string is hashed and the digest becomes the raw key bytes, so a passphrase
            // of any length yields a fixed-length key.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intTable[2] is the length of a two-space string, 2, which equals
            // Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and turned into null, so a table slot can end up null instead
            // of class loading failing.
            e.printStackTrace();
            return null;
        }
    }

    // DES decrypt
    private static String decryptDes(String encrypted, String key) {
        try {
            // Arrays.copyOf cuts or zero-pads the digest to intTable[8] bytes before it becomes
            // the DES key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initIntTable() {
        intTable = new int[14];
        // Must be 0: it indexes the one-element alias array in createAliases and is the starting
        // key offset in decodeXor.
        intTable[0] = (0x7d ^ 4 ^ (0x14 ^ 0x63)) & (3 + 73 - -24 + 36 ^ 27 + 78 - 11 + 40 ^ -" ".length());
        // Lengths of literal strings give 1, 2 and 3 for slots 1 to 3.
        intTable[1] = " ".length();
        intTable[2] = "  ".length();
        intTable[3] = "   ".length();
        intTable[4] = 0x62 ^ 0x66;
        intTable[5] = 0xba ^ 0xae ^ (0x82 ^ 0x93);
        intTable[6] = 123 + 73 - 8 + 5 ^ 129 + 44 - -16 + 10;
        intTable[7] = 0xae ^ 0xa9;
        intTable[8] = 0xcc ^ 0xc4;
        intTable[9] = 0x81 ^ 0x88;
        intTable[10] = 0x6a ^ 0x60;
        intTable[11] = 0x9d ^ 0x96;
        intTable[12] = 157 + 127 - 127 + 6 ^ 54 + 127 - 72 + 66;
        intTable[13] = 0x13 ^ 0x1e;
    }

    private static void initStringTable() {
        // The array length intTable[13] must exceed every index used below, up to intTable[12].
        stringTable = new String[intTable[13]];
        // Slots 0 and 1 become the command name and permission passed to the Command constructor;
        // slot 2 becomes the only alias.
        stringTable[intTable[0]] = decryptAes("", "");
        stringTable[intTable[1]] = decodeXor("", "");
        stringTable[intTable[2]] = decryptAes("", "");
        stringTable[intTable[3]] = decryptAes("", "");
        stringTable[intTable[4]] = decryptDes("", "");
        stringTable[intTable[5]] = decodeXor("", "");
        stringTable[intTable[6]] = decryptAes("", "");
        stringTable[intTable[7]] = decodeXor("", "");
        stringTable[intTable[8]] = decodeXor("", "");
        stringTable[intTable[9]] = decodeXor("", "");
        stringTable[intTable[10]] = decryptAes("", "");
        stringTable[intTable[11]] = decryptAes("", "");
        stringTable[intTable[12]] = decryptAes("", "");
    }

    public HubCommand() {
        // Arguments are name, permission and aliases; createAliases can run before super because
        // it is static and the tables are already filled.
        super(stringTable[intTable[0]], stringTable[intTable[1]], createAliases());
    }

    private static String[] createAliases() {
        // Length intTable[1], which is 1, so exactly one alias.
        String[] aliases = new String[intTable[1]];
        aliases[intTable[0]] = stringTable[intTable[2]];
        return aliases;
    }

    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(Color.translate(stringTable[intTable[3]]));
        } else {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            // A player holding the configured permission who is already on the configured server
            // (names compared ignoring case) gets a message built around a configured value
            // instead of being moved.
            if (player.hasPermission(Bungee.configuration.getString(stringTable[intTable[4]])) && player.getServer().getInfo().getName().equalsIgnoreCase(Bungee.configuration.getString(stringTable[intTable[5]]))) {
                player.sendMessage(Color.translate(stringTable[intTable[6]] + Bungee.configuration.getString(stringTable[intTable[7]]) + stringTable[intTable[8]]));
            } else if (!player.hasPermission(Bungee.configuration.getString(stringTable[intTable[9]]))) {
                // A player lacking the permission read under key intTable[9] is connected to the
                // server named under key intTable[10].
                ServerInfo serverInfo = ProxyServer.getInstance().getServerInfo(Bungee.configuration.getString(stringTable[intTable[10]]));
                player.connect(serverInfo);
            } else if (player.hasPermission(Bungee.configuration.getString(stringTable[intTable[11]]))) {
                // A player who has that permission is connected to the server under key
                // intTable[12] only if they also hold the permission under key intTable[11];
                // otherwise nothing happens.
                ServerInfo fallbackInfo = ProxyServer.getInstance().getServerInfo(Bungee.configuration.getString(stringTable[intTable[12]]));
                player.connect(fallbackInfo);
            }
        }
    }
}
