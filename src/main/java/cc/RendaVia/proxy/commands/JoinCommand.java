/*
 * Implements a proxy chat command that moves the calling player to the server named in its first
 * argument. A static initializer builds an integer index table and then a string table filled by
 * the private decoding helpers, and the command name, alias and all message texts come from that
 * table. The constructor registers the instance with the plugin manager itself, so creating it is
 * enough to make the command available. Without arguments a player is told their current server;
 * with one, the server is looked up and checked for access before connecting.
 */
package cc.RendaVia.proxy.commands;

import cc.RendaVia.proxy.Bungee;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class JoinCommand extends Command {
    /**
     * Owning plugin; used only to register this command in the constructor.
     */
    private final Bungee plugin;
    private static String[] stringTable;
    private static int[] intTable;

    static {
        // intTable must be filled first because initStringTable and the decoders index through it.
        initIntTable();
        initStringTable();
    }

    // XOR + Base64
    private static String decodeXor(String encoded, String key) {
        // Base64 text is decoded to a UTF-8 string, then XORed character by character with the
        // repeating key.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intTable[0];

        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    // Decrypts with a key derived from a digest of the given key
    private static String decryptAes(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intTable[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Errors are printed and yield null, so a failed entry leaves a null string in the
            // table.
            e.printStackTrace();
            return null;
        }
    }

    // DES
    private static String decryptDes(String encrypted, String key) {
        try {
            // The digest is cut or zero-padded to intTable[9] bytes for the DES key; the same
            // value also sizes stringTable.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initIntTable() {
        intTable = new int[10];
        // Must be 0: it indexes the one-element alias array and selects the first command
        // argument.
        intTable[0] = (59 + 135 - 188 + 207 ^ 89 + 114 - 77 + 3) & (0xdf ^ 0x9f ^ (0x3e ^ 0x2a) ^ -" ".length());
        intTable[1] = " ".length();
        intTable[2] = "  ".length();
        intTable[3] = "   ".length();
        intTable[4] = 116 + 59 - 87 + 59 ^ 115 + 25 - 94 + 105;
        intTable[5] = 0x65 ^ 0x5d ^ (0x6d ^ 0x50);
        intTable[6] = 0x26 ^ 0x20;
        intTable[7] = 0xa0 ^ 0xa7;
        intTable[8] = 27 + 60 - 29 + 76 ^ 72 + 77 - 52 + 71;
        intTable[9] = 0x17 ^ 0x1f;
    }

    private static void initStringTable() {
        // Length intTable[9] must exceed every index assigned below, the largest being
        // intTable[7].
        stringTable = new String[intTable[9]];
        // Slot 0 is the command name and slot 1 the single alias.
        stringTable[intTable[0]] = decodeXor("", "");
        stringTable[intTable[1]] = decryptAes("", "");
        stringTable[intTable[2]] = decryptDes("", "");
        stringTable[intTable[3]] = decryptAes("", "");
        stringTable[intTable[4]] = decryptDes("", "");
        stringTable[intTable[5]] = decryptAes("", "");
        stringTable[intTable[6]] = decodeXor("", "");
        stringTable[intTable[7]] = decryptAes("", "");
    }

    public JoinCommand(Bungee bungee) {
        // Passes null as the permission, so registration itself attaches no permission to the
        // command.
        super(stringTable[intTable[0]], null, createAliases());
        this.plugin = bungee;
        // Each new instance registers itself with the proxy's plugin manager.
        this.plugin.getProxy().getPluginManager().registerCommand(this.plugin, this);
    }

    private static String[] createAliases() {
        String[] aliases = new String[intTable[1]];
        aliases[intTable[0]] = stringTable[intTable[1]];
        return aliases;
    }

    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof ProxiedPlayer)) {
            sender.sendMessage(ChatColor.RED + stringTable[intTable[2]]);
        } else {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            // intTable[1] is 1, so this branch handles an empty argument list: the current server
            // name is shown in bold white, followed by a second red message.
            if (args.length < intTable[1]) {
                player.sendMessage(ChatColor.GRAY + stringTable[intTable[3]] + ChatColor.WHITE + ChatColor.BOLD + player.getServer().getInfo().getName());
                player.sendMessage(ChatColor.RED + stringTable[intTable[4]]);
            } else {
                // Only the first argument is used; any extra arguments are ignored.
                ServerInfo serverInfo = ProxyServer.getInstance().getServerInfo(args[intTable[0]]);
                // Unknown servers and servers the player cannot access get the same error, echoing
                // the typed name, and the method returns before connecting.
                if (serverInfo == null || !serverInfo.canAccess(player)) {
                    player.sendMessage(ChatColor.RED + stringTable[intTable[5]] + args[intTable[0]] + stringTable[intTable[6]]);
                    return;
                }
                // The trailing cast appends one character whose code comes from intTable[8].
                player.sendMessage(ChatColor.GOLD + stringTable[intTable[7]] + ChatColor.WHITE + args[intTable[0]] + ChatColor.GOLD + (char) intTable[8]);
                player.connect(serverInfo);
            }
        }
    }
}
