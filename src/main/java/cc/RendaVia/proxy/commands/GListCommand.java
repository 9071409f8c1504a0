/*
 * Registers a proxy command that reports how many players are online, either as one total or
 * broken down per backend server. A static initializer first fills an int table of indices and
 * then a table of message texts, running each encoded literal through one of three decoders. Every
 * later lookup goes through both tables, as STRINGS[NUMBERS[k]]. The constructor takes the command
 * name, permission and alias from the string table, so both tables must be complete before any
 * instance is built. execute only reads proxy state and sends colour-translated lines back to the
 * sender.
 */
package cc.RendaVia.proxy.commands;

import cc.RendaVia.proxy.utils.Color;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.Command;

public class GListCommand extends Command {

    // Index constants used throughout the class
    private static int[] NUMBERS;
    // Decoded message and command strings
    private static String[] STRINGS;

    static {
        // loadNumbers must run first, because loadStrings sizes and indexes its array through
        // NUMBERS, and each decoder reads NUMBERS for its start index, cipher mode or key length.
        loadNumbers();
        loadStrings();
    }

    // Decrypts a Base64 string with a key derived from the digest of the second argument
    private static String decryptHashed(final String s, final String s2) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // NUMBERS[2] is the length of a two-space string, which is 2, the value of
            // Cipher.DECRYPT_MODE, so the cipher is set up to decrypt.
            instance.init(GListCommand.NUMBERS[2], key);
            // Any failure in lookup, key setup or decryption is printed and becomes a null table
            // entry rather than stopping class loading.
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean isLess(final int n, final int n2) {
        return n < n2;
    }

    private static void loadStrings() {
        (GListCommand.STRINGS = new String[GListCommand.NUMBERS[16]])[GListCommand.NUMBERS[0]] = decryptHashed("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[1]] = decodeXor("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[2]] = decryptDes("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[3]] = decodeXor("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[4]] = decryptDes("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[5]] = decodeXor("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[6]] = decryptDes("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[7]] = decodeXor("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[8]] = decodeXor("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[9]] = decryptDes("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[10]] = decodeXor("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[11]] = decodeXor("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[12]] = decodeXor("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[13]] = decryptDes("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[14]] = decryptDes("", "");
        GListCommand.STRINGS[GListCommand.NUMBERS[15]] = decodeXor("", "");
    }

    // Decodes a Base64 string and XORs it with the characters of the key
    private static String decodeXor(final String s, final String s2) {
        // The Base64 payload is turned into text first, so the XOR below works on the chars of
        // that text rather than on raw bytes.
        final String decodeToString = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = GListCommand.NUMBERS[0];
        final char[] chars = decodeToString.toCharArray();
        final int length = chars.length;
        int i = GListCommand.NUMBERS[0];
        while (isLess(i, length)) {
            final char c = chars[i];
            // n and i advance together, and the modulo walks the key cyclically: with a 3-char
            // key, text positions 0, 1, 2, 3 and 4 use key chars 0, 1, 2, 0 and 1.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            "".length();
            ++n;
            ++i;
            "".length();
            if ((0x66 ^ 0x4D ^ (0x37 ^ 0x18)) <= " ".length()) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    // Decrypts a Base64 string with DES, using the first 8 digest bytes of the second argument as key
    private static String decryptDes(final String s, final String s2) {
        try {
            // The digest is cut down because a DES key spec needs exactly 8 key bytes, and a
            // digest is normally longer.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), GListCommand.NUMBERS[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(GListCommand.NUMBERS[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void execute(final CommandSender sender, final String[] args) {
        // NUMBERS[1] is 1, so a call with no argument or with more than one shows the short
        // summary with the proxy-wide online count and returns.
        if (args.length != GListCommand.NUMBERS[1]) {
            sender.sendMessage(Color.translate(GListCommand.STRINGS[GListCommand.NUMBERS[3]]));
            sender.sendMessage(Color.translate(String.valueOf(new StringBuilder(GListCommand.STRINGS[GListCommand.NUMBERS[4]]).append(ProxyServer.getInstance().getOnlineCount()))));
            sender.sendMessage(Color.translate(GListCommand.STRINGS[GListCommand.NUMBERS[5]]));
            sender.sendMessage(Color.translate(GListCommand.STRINGS[GListCommand.NUMBERS[6]]));
            return;
        }
        // A single argument must match STRINGS[7], ignoring case; anything else gets the one
        // STRINGS[8] reply and no listing.
        if (!args[GListCommand.NUMBERS[0]].equalsIgnoreCase(GListCommand.STRINGS[GListCommand.NUMBERS[7]])) {
            sender.sendMessage(Color.translate(GListCommand.STRINGS[GListCommand.NUMBERS[8]]));
            return;
        }
        // The listing visits every registered server in the map's iteration order, and a server
        // with no players still gets its lines, with a count of 0.
        final Iterator<ServerInfo> iterator = ProxyServer.getInstance().getServers().values().iterator();
        while (iterator.hasNext()) {
            final ServerInfo serverInfo = iterator.next();
            sender.sendMessage(Color.translate(GListCommand.STRINGS[GListCommand.NUMBERS[9]]));
            // Each server adds two lines: the fixed STRINGS[9] text, then its name and current
            // player count framed by STRINGS[10] to STRINGS[12].
            sender.sendMessage(Color.translate(String.valueOf(new StringBuilder(GListCommand.STRINGS[GListCommand.NUMBERS[10]]).append(serverInfo.getName()).append(GListCommand.STRINGS[GListCommand.NUMBERS[11]]).append(serverInfo.getPlayers().size()).append(GListCommand.STRINGS[GListCommand.NUMBERS[12]]))));
        }
        // The footer total comes from getOnlineCount, not from summing the per-server counts
        // above.
        sender.sendMessage(Color.translate(GListCommand.STRINGS[GListCommand.NUMBERS[13]]));
        sender.sendMessage(Color.translate(String.valueOf(new StringBuilder(GListCommand.STRINGS[GListCommand.NUMBERS[14]]).append(ProxyServer.getInstance().getOnlineCount()))));
        sender.sendMessage(Color.translate(GListCommand.STRINGS[GListCommand.NUMBERS[15]]));
    }

    public GListCommand() {
        // Bungee's Command takes a name, a permission and then aliases, so STRINGS[0] is the
        // command name, STRINGS[1] the permission it requires and STRINGS[2] its one alias.
        super(GListCommand.STRINGS[GListCommand.NUMBERS[0]], GListCommand.STRINGS[GListCommand.NUMBERS[1]], GListCommand.STRINGS[GListCommand.NUMBERS[2]]);
    }

    private static void loadNumbers() {
        (NUMBERS = new int[17])[0] = (0x97 ^ 0xBE) & ~(0xB2 ^ 0x9B);
        // Entries 1 to 3 are the lengths of one-, two- and three-space strings, and the other
        // entries come from constant expressions evaluated once here. NUMBERS[16] sizes STRINGS,
        // whose slots run up to NUMBERS[15].
        GListCommand.NUMBERS[1] = " ".length();
        GListCommand.NUMBERS[2] = "  ".length();
        GListCommand.NUMBERS[3] = "   ".length();
        GListCommand.NUMBERS[4] = (0x32 ^ 0x3E ^ (0xB2 ^ 0xBA));
        GListCommand.NUMBERS[5] = 0xAA ^ 0xAF;
        GListCommand.NUMBERS[6] = 7 ^ 1;
        GListCommand.NUMBERS[7] = 0x33 ^ 0x34;
        GListCommand.NUMBERS[8] = (0x26 ^ 0x2E);
        GListCommand.NUMBERS[9] = 0xA6 ^ 0xAF;
        GListCommand.NUMBERS[10] = (0x54 ^ 0x2D ^ (0x4A ^ 0x39));
        GListCommand.NUMBERS[11] = (0x81 ^ 0x8A);
        GListCommand.NUMBERS[12] = (0xB7 ^ 0xBB);
        GListCommand.NUMBERS[13] = (0x57 ^ 0x3 ^ (0x4D ^ 0x14));
        GListCommand.NUMBERS[14] = (0x54 ^ 0x71 ^ (0x4B ^ 0x60));
        GListCommand.NUMBERS[15] = (0x4E ^ 0x73 ^ (0x59 ^ 0x6B));
        GListCommand.NUMBERS[16] = (0x83 ^ 0x93);
    }
}
