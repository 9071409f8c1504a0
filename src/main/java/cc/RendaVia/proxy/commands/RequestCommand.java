/*
 * Provides a proxy command that lets a player send a free-text request to online staff. All text
 * it uses is built once into a static array by one of three decoders and then read by index in the
 * constructor and in execute. A request passes through a fixed order of checks: the sender must be
 * a player, must not be on a server listed in the configuration, must give arguments, and must not
 * be on cooldown. On two particular servers the text is also checked against phrase filters before
 * it is forwarded. An accepted request is confirmed to the player and broadcast as a templated
 * message to permitted staff who are not in the silent set.
 */
package cc.RendaVia.proxy.commands;

import cc.RendaVia.proxy.Bungee;
import cc.RendaVia.proxy.handler.RequestHandler;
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
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Proxy command whose name, permission and two aliases come from slots 0 to 3 of the decoded
 * array, passed through the BungeeCord Command constructor.
 */
public class RequestCommand extends Command {

    // Decoded text used by this command, indexed by position
    private static String[] strings;

    static {
        // The array is filled in the static initializer so it is ready before any constructor
        // runs, because the super call reads slots 0 to 3 before the instance exists.
        loadStrings();
    }

    /**
     * Fills all 50 slots, each by one of the three decoders. The two cipher decoders put null in a
     * slot when decryption throws, and a later translate or replace on that slot would then fail
     * when the command runs.
     */
    private static void loadStrings() {
        strings = new String[50];
        strings[0] = xorDecode("", "");
        strings[1] = xorDecode("", "");
        strings[2] = desDecrypt("", "");
        strings[3] = xorDecode("", "");
        strings[4] = digestKeyDecrypt("", "");
        strings[5] = xorDecode("", "");
        strings[6] = digestKeyDecrypt("", "");
        strings[7] = digestKeyDecrypt("", "");
        strings[8] = xorDecode("", "");
        strings[9] = xorDecode("", "");
        strings[10] = digestKeyDecrypt("", "");
        strings[11] = desDecrypt("", "");
        strings[12] = xorDecode("", "");
        strings[13] = digestKeyDecrypt("", "");
        strings[14] = xorDecode("", "");
        strings[15] = xorDecode("", "");
        strings[16] = digestKeyDecrypt("", "");
        strings[17] = digestKeyDecrypt("", "");
        strings[18] = digestKeyDecrypt("", "");
        strings[19] = desDecrypt("", "");
        strings[20] = desDecrypt("", "");
        strings[21] = xorDecode("", "");
        strings[22] = xorDecode("", "");
        strings[23] = desDecrypt("", "");
        strings[24] = desDecrypt("", "");
        strings[25] = xorDecode("", "");
        strings[26] = xorDecode("", "");
        strings[27] = digestKeyDecrypt("", "");
        strings[28] = desDecrypt("", "");
        strings[29] = digestKeyDecrypt("", "");
        strings[30] = digestKeyDecrypt("", "");
        strings[31] = desDecrypt("", "");
        strings[32] = desDecrypt("", "");
        strings[33] = desDecrypt("", "");
        strings[34] = digestKeyDecrypt("", "");
        strings[35] = digestKeyDecrypt("", "");
        strings[36] = xorDecode("", "");
        strings[37] = xorDecode("", "");
        strings[38] = xorDecode("", "");
        strings[39] = desDecrypt("", "");
        strings[40] = xorDecode("", "");
        strings[41] = xorDecode("", "");
        strings[42] = xorDecode("", "");
        strings[43] = xorDecode("", "");
        strings[44] = desDecrypt("", "");
        strings[45] = digestKeyDecrypt("", "");
        strings[46] = digestKeyDecrypt("", "");
        strings[47] = desDecrypt("", "");
        strings[48] = xorDecode("", "");
        strings[49] = desDecrypt("", "");
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with a key character chosen
     * by position modulo the key length; with a three-character key, position 4 uses keyChars[1].
     * The key must be non-empty whenever the decoded text is non-empty, since the index is taken
     * modulo its length.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char character : encoded.toCharArray()) {
            decoded.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decoded);
    }

    /**
     * Hashes the key string, keeps the first 8 bytes of the digest as the DES key, decrypts the
     * Base64 ciphertext and returns it as UTF-8 text. Any exception is printed and null is
     * returned.
     */
    private static String desDecrypt(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Works like desDecrypt, but the whole digest becomes the key without truncation, and the key
     * and cipher algorithms are the ones named in the calls.
     */
    private static String digestKeyDecrypt(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Console and other non-player senders get the message in slot 4 and stop here, because
        // every later step needs the player's current server.
        if (!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(Color.translate(strings[4]));
            return;
        }
        ProxiedPlayer player = (ProxiedPlayer) sender;
        player.getServer().getInfo();
        // Each configured server name is compared case-insensitively with the player's current
        // server, and any match blocks the command.
        for (String listedServer : Bungee.configuration.getStringList(strings[5])) {
            if (player.getServer().getInfo().getName().equalsIgnoreCase(listedServer)) {
                player.sendMessage(Color.translate(strings[6]));
                return;
            }
        }
        // With no arguments there is no text to send, so the player gets the message in slot 7.
        if (args.length == 0) {
            player.sendMessage(Color.translate(strings[7]));
            return;
        }
        // The cooldown starts before any phrase filter runs, so a request that a filter rejects
        // still puts the player on cooldown. A player already on cooldown skips this block and
        // reaches the remaining-time message at the end.
        if (!RequestHandler.isActive(player)) {
            RequestHandler.applyCooldown(player);
            StringBuilder message = new StringBuilder();
            // Every argument, including the last, is followed by the separator in slot 9, so the
            // joined text ends with that separator.
            for (int index = 0; index < args.length; index++) {
                message.append(args[index]).append(strings[9]);
            }
            // The phrase filters run only when the current server matches slot 10 or slot 11,
            // ignoring case; on any other server the text is forwarded unchecked.
            if (player.getServer().getInfo().getName().equalsIgnoreCase(strings[10])
                    || player.getServer().getInfo().getName().equalsIgnoreCase(strings[11])) {
                // Reject requests whose text matches one of the filtered phrases
                if (String.valueOf(message).toLowerCase().contains(strings[12])
                        && String.valueOf(message).toLowerCase().contains(strings[13])) {
                    player.sendMessage(Color.translate(strings[14]));
                    return;
                }
                // Filters are tested in order against the lowercased text, and the first one that
                // matches decides which rejection message is sent. Paired checks joined with &&
                // reject only when both substrings are present.
                if (String.valueOf(message).toLowerCase().contains(strings[15])
                        && String.valueOf(message).toLowerCase().contains(strings[16])) {
                    player.sendMessage(Color.translate(strings[17]));
                    return;
                }
                if (String.valueOf(message).toLowerCase().contains(strings[18])
                        && String.valueOf(message).toLowerCase().contains(strings[19])) {
                    player.sendMessage(Color.translate(strings[20]));
                    return;
                }
                if (String.valueOf(message).toLowerCase().contains(strings[21])) {
                    player.sendMessage(Color.translate(strings[22]));
                    return;
                }
                if (String.valueOf(message).toLowerCase().contains(strings[23])
                        && String.valueOf(message).toLowerCase().contains(strings[24])) {
                    player.sendMessage(Color.translate(strings[25]));
                    return;
                }
                // From here most pairs are joined with ||, so either substring alone is enough to
                // reject the request.
                if (String.valueOf(message).toLowerCase().contains(strings[26])
                        || String.valueOf(message).toLowerCase().contains(strings[27])) {
                    player.sendMessage(Color.translate(strings[28]));
                    return;
                }
                if (String.valueOf(message).toLowerCase().contains(strings[29])
                        || String.valueOf(message).toLowerCase().contains(strings[30])) {
                    player.sendMessage(Color.translate(strings[31]));
                    return;
                }
                if (String.valueOf(message).toLowerCase().contains(strings[32])
                        || String.valueOf(message).toLowerCase().contains(strings[33])) {
                    player.sendMessage(Color.translate(strings[34]));
                    return;
                }
                if (String.valueOf(message).toLowerCase().contains(strings[35])
                        || String.valueOf(message).toLowerCase().contains(strings[36])) {
                    player.sendMessage(Color.translate(strings[37]));
                    return;
                }
                if (String.valueOf(message).toLowerCase().contains(strings[38])) {
                    player.sendMessage(Color.translate(strings[39]));
                    return;
                }
                if (String.valueOf(message).toLowerCase().contains(strings[40])) {
                    player.sendMessage(Color.translate(strings[41]));
                    return;
                }
            }
            // The player is told the request was accepted before it is broadcast.
            player.sendMessage(Color.translate(strings[42]));
            // Every online player is checked, and only those who are not in the silent set and
            // hold the permission named by configuration key slot 43 receive the request.
            for (ProxiedPlayer staff : BungeeCord.getInstance().getPlayers()) {
                if (!SilentHandler.silent.contains(staff.getUniqueId())
                        && staff.hasPermission(Bungee.configuration.getString(strings[43]))) {
                    // Reads the template from the configuration and replaces its placeholders with
                    // the server name, the player name and the joined text, then swaps slot 48 for
                    // slot 49. The StringBuilder is accepted by replace because it is a
                    // CharSequence.
                    staff.sendMessage(Color.translate(Bungee.configuration.getString(strings[44])
                            .replace(strings[45], player.getServer().getInfo().getName())
                            .replace(strings[46], player.getName())
                            .replace(strings[47], message).replace(strings[48], strings[49])));
                }
            }
            // Returning here keeps an accepted request from falling through to the cooldown
            // message below.
            return;
        }
        // Reached only while a cooldown is active: the prefix in slot 8 is followed by the
        // remaining milliseconds, formatted by StringUtils.
        player.sendMessage(Color.translate(String.valueOf(new StringBuilder(strings[8])
                .append(StringUtils.formatMilisecondsToMinutes(RequestHandler.getMillisecondsLeft(player))))));
    }

    /**
     * Relies on the static initializer having filled slots 0 to 3 before this super call reads
     * them.
     */
    public RequestCommand() {
        super(strings[0], strings[1], new String[] { strings[2], strings[3] });
    }
}
