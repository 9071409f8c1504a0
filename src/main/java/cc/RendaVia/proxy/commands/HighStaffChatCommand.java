/*
 * Registers a player-only command that toggles whether a player is in high-staff chat mode. At
 * class load, text is decoded into a STRINGS table, with NUMBERS supplying every index. The
 * command's required permission, the permission checked in execute and a list of blocked server
 * names are read from Bungee.configuration, using keys taken from that table. Turning the mode on
 * removes the player's UUID from the donor and staff chat sets held by their handlers and adds it
 * to HighStaffChatHandler.staff, so after this command the player is in only the high-staff set of
 * the three. Running the command again removes the UUID.
 */
package cc.RendaVia.proxy.commands;

import cc.RendaVia.proxy.Bungee;
import cc.RendaVia.proxy.handler.DonorChatHandler;
import cc.RendaVia.proxy.handler.HighStaffChatHandler;
import cc.RendaVia.proxy.handler.StaffChatHandler;
import cc.RendaVia.proxy.utils.Color;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class HighStaffChatCommand extends Command {

    // Index constants used throughout the class
    private static int[] NUMBERS;
    // Decoded message, permission and command strings
    private static String[] STRINGS;

    static {
        // NUMBERS must be filled first, because the string loader and every decoder index through
        // it.
        loadNumbers();
        loadStrings();
    }

    private static boolean isLess(final int n, final int n2) {
        return n < n2;
    }

    private static void loadStrings() {
        (STRINGS = new String[HighStaffChatCommand.NUMBERS[13]])[HighStaffChatCommand.NUMBERS[0]] = decryptDes("", "");
        // The table is filled out of index order, with 3 and 4 before 2. Only the final contents
        // matter, since nothing reads STRINGS until the constructor or execute runs.
        HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[1]] = decryptHashed("", "");
        HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[3]] = decryptHashed("", "");
        HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[4]] = decryptHashed("", "");
        HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[2]] = decryptDes("", "");
        HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[5]] = decodeXor("", "");
        HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[6]] = decryptDes("", "");
        HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[7]] = decryptHashed("", "");
        HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[8]] = decryptDes("", "");
        HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[9]] = decryptDes("", "");
        HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[10]] = decodeXor("", "");
        HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[11]] = decodeXor("", "");
        HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[12]] = decodeXor("", "");
    }

    // Decrypts a Base64 string with a key derived from the digest of the second argument
    private static String decryptHashed(final String s, final String s2) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // NUMBERS[3] here is the length of a two-space string, which is 2, equal to
            // Cipher.DECRYPT_MODE. In this class, NUMBERS[2] holds a different value.
            instance.init(HighStaffChatCommand.NUMBERS[3], key);
            // Failures are printed and turned into a null entry instead of escaping the static
            // initializer.
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 string with DES, using the first 8 digest bytes of the second argument as key
    private static String decryptDes(final String s, final String s2) {
        try {
            // The digest is shortened because a DES key spec needs exactly 8 key bytes.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), HighStaffChatCommand.NUMBERS[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(HighStaffChatCommand.NUMBERS[3], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string and XORs it with the characters of the key
    private static String decodeXor(final String s, final String s2) {
        final String decodeToString = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = HighStaffChatCommand.NUMBERS[0];
        final char[] chars = decodeToString.toCharArray();
        final int length = chars.length;
        int i = HighStaffChatCommand.NUMBERS[0];
        while (isLess(i, length)) {
            final char c = chars[i];
            // The key repeats through the modulo: with a 2-char key, text positions 0, 1 and 2 use
            // key chars 0, 1 and 0.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            "".length();
            ++n;
            ++i;
            "".length();
            if ("   ".length() < "  ".length()) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    @Override
    public void execute(final CommandSender sender, final String[] args) {
        // Non-player senders such as the console are refused with STRINGS[6], since the toggle is
        // keyed on a player UUID and the blocked-server check needs the player's current server.
        if (!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(Color.translate(HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[6]]));
            return;
        }
        final ProxiedPlayer proxiedPlayer = (ProxiedPlayer)sender;
        // STRINGS[7] is a configuration key, and the player must hold the permission node stored
        // under that key. Otherwise STRINGS[8] is sent.
        if (!proxiedPlayer.hasPermission(Bungee.configuration.getString(HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[7]]))) {
            proxiedPlayer.sendMessage(Color.translate(HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[8]]));
            return;
        }
        // If any entry in the configured list equals the name of the player's current server,
        // ignoring case, the toggle is blocked with STRINGS[10] and nothing changes. An entry that
        // differs from the server name only in letter case still blocks it.
        for (final String listedServer : Bungee.configuration.getStringList(HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[9]])) {
            if (proxiedPlayer.getServer().getInfo().getName().equalsIgnoreCase(listedServer)) {
                proxiedPlayer.sendMessage(Color.translate(HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[10]]));
                return;
            }
        }
        // If the player is already in high-staff mode, the UUID is removed and STRINGS[11]
        // confirms it; the donor and staff sets are left untouched.
        if (HighStaffChatHandler.staff.contains(proxiedPlayer.getUniqueId())) {
            HighStaffChatHandler.staff.remove(proxiedPlayer.getUniqueId());
            proxiedPlayer.sendMessage(Color.translate(HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[11]]));
        }
        else {
            // Enabling first clears donor and staff mode, so no other handler set still holds this
            // UUID. Only then is the UUID added and STRINGS[12] sent.
            DonorChatHandler.donor.remove(proxiedPlayer.getUniqueId());
            StaffChatHandler.staff.remove(proxiedPlayer.getUniqueId());
            HighStaffChatHandler.staff.add(proxiedPlayer.getUniqueId());
            proxiedPlayer.sendMessage(Color.translate(HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[12]]));
        }
    }

    public HighStaffChatCommand() {
        // The permission is read from configuration under the key in STRINGS[1], so
        // Bungee.configuration must be loaded before this constructor runs. STRINGS[0] is the
        // name, and the four remaining entries are aliases.
        super(HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[0]], Bungee.configuration.getString(HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[1]]), HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[3]], HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[4]], HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[2]], HighStaffChatCommand.STRINGS[HighStaffChatCommand.NUMBERS[5]]);
    }

    private static void loadNumbers() {
        (NUMBERS = new int[14])[0] = ((0xB5 ^ 0x9F ^ (0x68 ^ 0x46)) & ("  ".length() ^ (0xC1 ^ 0xC7) ^ -" ".length()));
        // Entries 1, 3 and 4 are string lengths (1, 2 and 3), and the rest come from constant
        // expressions evaluated once here. NUMBERS[13] sizes STRINGS, whose slots run up to
        // NUMBERS[12].
        HighStaffChatCommand.NUMBERS[1] = " ".length();
        HighStaffChatCommand.NUMBERS[2] = (0xB0 ^ 0xB4);
        HighStaffChatCommand.NUMBERS[3] = "  ".length();
        HighStaffChatCommand.NUMBERS[4] = "   ".length();
        HighStaffChatCommand.NUMBERS[5] = 0x42 ^ 0x47;
        HighStaffChatCommand.NUMBERS[6] = (0x93 ^ 0xB5 ^ (0x5D ^ 0x7D));
        HighStaffChatCommand.NUMBERS[7] = 2 ^ 5;
        HighStaffChatCommand.NUMBERS[8] = (0x1E ^ 0x16);
        HighStaffChatCommand.NUMBERS[9] = 123 + 41 - 81 + 100 ^ 88 + 77 - 27 + 52;
        HighStaffChatCommand.NUMBERS[10] = (0x59 ^ 0x62 ^ (0x5D ^ 0x6C));
        HighStaffChatCommand.NUMBERS[11] = (0x29 ^ 0x22);
        HighStaffChatCommand.NUMBERS[12] = (0x7C ^ 0x65 ^ (0xD4 ^ 0xC1));
        HighStaffChatCommand.NUMBERS[13] = 49 + 96 - 108 + 124 ^ 170 + 37 - 118 + 83;
    }
}
