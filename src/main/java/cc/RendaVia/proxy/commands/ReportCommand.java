/*
 * Lets an in-game player report another online player to staff across the proxy. Once the static
 * initializer has filled `ints` and then `messages`, `execute` turns away console senders, players
 * on one configured server and calls with too few arguments. It also sends a reporter who is still
 * on a `ReportHandler` cooldown their remaining time instead of taking a report. Otherwise it
 * resolves the target and rejects a target who is offline, has no server, or is the reporter. It
 * then starts the reporter's cooldown, joins the reason words, and sends a configured template to
 * each online player who holds a configured permission and is not in `SilentHandler.silent`.
 */
package cc.RendaVia.proxy.commands;

import cc.RendaVia.proxy.Bungee;
import cc.RendaVia.proxy.handler.ReportHandler;
import cc.RendaVia.proxy.handler.SilentHandler;
import cc.RendaVia.proxy.utils.Color;
import cc.RendaVia.proxy.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ReportCommand extends Command {

    /**
     * Index table from `initInts`; every slot, mode and key length in this class goes through it.
     */
    private static int[] ints;
    /**
     * Sized by `ints[22]`; slots `ints[0]` to `ints[21]` are filled by `initStrings`.
     */
    private static String[] messages;

    static {
        // Order matters: `initStrings` indexes `ints`, so `ints` must exist first.
        initInts();
        initStrings();
    }

    /**
     * Base64-decodes `data`, then XORs each char with `xorKey`, cycling the key by position modulo
     * its length.
     */
    private static String decodeXor(String data, String xorKey) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        char[] xorKeyArray = xorKey.toCharArray();
        int strIndex = ints[0];
        char[] strArray = data.toCharArray();
        int arrLength = strArray.length;
        int i = ints[0];
        while (lessThan(i, arrLength)) {
            final char c = strArray[i];
            stringBuilder.append((char) (c ^ xorKeyArray[strIndex % xorKeyArray.length]));
            "".length();
            ++strIndex;
            ++i;
            "".length();
            // `null != null` is always false, so this early return never fires.
            if (null != null) {
                return null;
            }
        }
        return String.valueOf(stringBuilder);
    }

    private static boolean lessThan(int a, int b) {
        return a < b;
    }

    /**
     * Uses the full digest of `s2` as the key and decrypts the Base64 text in mode `ints[2]`; on
     * any exception it prints the trace and returns null.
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

    /**
     * Same as `decrypt`, but the digest is cut to its first `ints[8]` bytes to form a DES key.
     */
    private static String decryptDes(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)),
                    ints[8]), "DES");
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

    @Override
    public void execute(CommandSender sender, String[] strings) {
        // Only players have a server and a cooldown, so any other sender gets a reply and stops
        // here.
        if (!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(Color.translate(messages[ints[3]]));
            return;
        }
        ProxiedPlayer player = (ProxiedPlayer) sender;
        ServerInfo serverInfo = player.getServer().getInfo();
        // Reports are refused from the server whose name equals `messages[ints[4]]`, ignoring
        // case.
        if (serverInfo.getName().equalsIgnoreCase(messages[ints[4]])) {
            player.sendMessage(Color.translate(messages[ints[5]]));
            return;
        }
        // At least two arguments are needed: `strings[ints[0]]` names the target and the words
        // from index 1 on form the reason.
        if (strings.length < ints[2]) {
            player.sendMessage(Color.translate(messages[ints[6]]));
        } else if (!ReportHandler.isActive(player)) {
            ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(strings[ints[0]]);
            // `getPlayer` gives null when no player of that name is online.
            if (proxiedPlayer == null) {
                sender.sendMessage(Color.translate(messages[ints[8]]));
                return;
            }
            // A target who is still connecting has no server, so both `getServer` and its info are
            // guarded.
            ServerInfo serverInfo2 = proxiedPlayer.getServer() == null ? null : proxiedPlayer.getServer().getInfo();
            if (serverInfo2 == null) {
                sender.sendMessage(Color.translate(messages[ints[9]]));
                return;
            }
            // Reference comparison works because the proxy hands out one player object per
            // connection.
            if (proxiedPlayer == player) {
                player.sendMessage(Color.translate(messages[ints[10]]));
                return;
            }
            // The cooldown starts only after every check has passed, so a rejected attempt costs
            // the player nothing.
            ReportHandler.applyCooldown(player);
            StringBuilder stringBuilder = new StringBuilder();
            // Adds the separator after every word, including the last; for arguments "Bob fly
            // fast", the text is fly, separator, fast, separator.
            int i = ints[1];
            while (i < strings.length) {
                stringBuilder.append(strings[i]).append(messages[ints[11]]);
                ++i;
            }
            player.sendMessage(Color.translate(String.valueOf(new StringBuilder(messages[ints[12]]).append(proxiedPlayer.getName()).append(messages[ints[13]]))));
            for (final ProxiedPlayer proxiedPlayer2 : BungeeCord.getInstance().getPlayers()) {
                // The permission and template are read from the configuration on every report, so
                // a reload applies to the next report; staff marked silent are skipped.
                if (proxiedPlayer2.hasPermission(Bungee.configuration.getString(messages[ints[14]])) &&
                        !SilentHandler.silent.contains(proxiedPlayer2.getUniqueId())) {
                    // Fills the placeholders with the target's server name in upper case, the
                    // reporter, the target, the joined reason and a fixed text; the
                    // `StringBuilder` is passed as a `CharSequence`.
                    proxiedPlayer2.sendMessage(Color.translate(Bungee.configuration.getString(messages[ints[15]])
                            .replace(messages[ints[16]], serverInfo2.getName().toUpperCase())
                            .replace(messages[ints[17]], player.getName())
                            .replace(messages[ints[18]], proxiedPlayer.getName())
                            .replace(messages[ints[19]], stringBuilder)
                            .replace(messages[ints[20]], messages[ints[21]])));
                }
            }
        } else {
            // The remaining cooldown in milliseconds is turned into minutes by `StringUtils` and
            // added after the prefix message.
            player.sendMessage(Color.translate(String.valueOf(new StringBuilder(messages[ints[7]])
                    .append(StringUtils.formatMilisecondsToMinutes(ReportHandler.getMillisecondsLeft(player))))));
        }
    }

    /**
     * Holds 23 entries; `ints[1]` to `ints[3]` are the lengths 1, 2 and 3, and the rest come from
     * constant arithmetic.
     */
    private static void initInts() {
        ints = new int[23];
        ints[0] = (0x3E ^ 0x7 ^ (0x33 ^ 0x2B)) & (0xF7 ^ 0x94 ^ (0x5C ^ 0x1E) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x4F ^ 0x1E ^ (0x1F ^ 0x4A);
        ints[5] = 0x64 ^ 0x61;
        ints[6] = 0x4F ^ 0x49;
        ints[7] = 60 + 149 - 63 + 31 ^ 84 + 50 - 49 + 97;
        ints[8] = 0xEA ^ 0xBB ^ (0x7B ^ 0x22);
        ints[9] = 0x31 ^ 0x38;
        ints[10] = 0x3C ^ 0x36;
        ints[11] = 0x94 ^ 0x9F;
        ints[12] = 0x9F ^ 0x93;
        ints[13] = 0x1D ^ 0x10;
        ints[14] = 0x3F ^ 0x31;
        ints[15] = 0x90 ^ 0xBB ^ (0x1 ^ 0x25);
        ints[16] = 0x17 ^ 0x52 ^ (0x1F ^ 0x4A);
        ints[17] = 0xB1 ^ 0xA0;
        ints[18] = 0x17 ^ 0x38 ^ (0x63 ^ 0x5E);
        ints[19] = 63 + 149 - 124 + 90 ^ 56 + 81 - 21 + 45;
        ints[20] = 0x8E ^ 0x99 ^ "   ".length();
        ints[21] = 0xD4 ^ 0x90 ^ (0x27 ^ 0x76);
        ints[22] = 0x78 ^ 0x6E;
    }

    public ReportCommand() {
        // Unlike the reload command, the permission here comes straight from `messages` rather
        // than from the configuration.
        super(messages[ints[0]], messages[ints[1]], new String[]{messages[ints[2]]});
    }

    private static void initStrings() {
        messages = new String[ints[22]];

        messages[ints[0]] = decodeXor("", "");
        messages[ints[1]] = decrypt("", "");
        messages[ints[2]] = decodeXor("", "");
        messages[ints[3]] = decrypt("", "");
        messages[ints[4]] = decrypt("", "");
        messages[ints[5]] = decodeXor("", "");
        messages[ints[6]] = decrypt("", "");
        messages[ints[7]] = decryptDes("", "");
        messages[ints[8]] = decryptDes("", "");
        messages[ints[9]] = decrypt("", "");
        messages[ints[10]] = decryptDes("", "");
        messages[ints[11]] = decryptDes("", "");
        messages[ints[12]] = decrypt("", "");
        messages[ints[13]] = decryptDes("", "");
        messages[ints[14]] = decrypt("", "");
        messages[ints[15]] = decrypt("", "");
        messages[ints[16]] = decodeXor("", "");
        messages[ints[17]] = decrypt("", "");
        messages[ints[18]] = decodeXor("", "");
        messages[ints[19]] = decrypt("", "");
        messages[ints[20]] = decrypt("", "");
        messages[ints[21]] = decrypt("", "");
    }
}
