/*
 * Relays chat from players in the shared staff UUID list to every online player who holds a
 * configured receive permission and is not in SilentHandler.silent, then cancels the original
 * message so it is not sent on. The format, permission node names, skip prefix and placeholders
 * come from a static string array that the static initializer fills once, before any event can
 * reach an instance. The constructor registers the instance as a listener. Entries leave the list
 * when the player disconnects or when they chat without the configured chat permission.
 */
package cc.RendaVia.proxy.handler;

import cc.RendaVia.proxy.Bungee;
import cc.RendaVia.proxy.utils.Color;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class HighStaffChatHandler extends Handler implements Listener {

    // Índices del array de strings
    private static final byte SKIP_PREFIX = 0;
    private static final byte CHAT_PERMISSION_KEY = 1;
    private static final byte RECEIVE_PERMISSION_KEY = 2;
    private static final byte FORMAT_KEY = 3;
    private static final byte SERVER_PLACEHOLDER = 4;
    private static final byte PLAYER_PLACEHOLDER = 5;
    private static final byte MESSAGE_PLACEHOLDER = 6;
    private static final byte SENDER_SERVER_PLACEHOLDER = 7;
    /**
     * Sizes the strings array, so it must stay one above the highest index constant.
     */
    private static final byte STRING_COUNT = 8;

    /**
     * DES keys are 8 bytes, so the hash of the key text is cut to this length.
     */
    private static final byte DES_KEY_LENGTH = 8;

    /**
     * The synchronized wrapper locks each single call, but a contains followed by a remove in the
     * handlers below is two separate locked calls.
     */
    public static List<UUID> staff;

    static {
        // The strings field has no initializer of its own, so the array assigned here is not reset
        // when its declaration further down is reached.
        initializeStrings();
        staff = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each character with the key
     * character at position index mod key length; with a 3-character key, the fifth character
     * (index 4) uses keyChars[1].
     */
    private static String decodeXor(String dataBase64, String secretKey) {
        dataBase64 = new String(Base64.getDecoder().decode(dataBase64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = secretKey.toCharArray();
        int keyIndex = 0;
        for (char c : dataBase64.toCharArray()) {
            decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decoded);
    }

    /**
     * Hashes the key text as UTF-8, keeps the first 8 bytes as a DES key and decrypts the
     * Base64-decoded input; on any exception it prints the trace and returns null, which then sits
     * in the array slot.
     */
    private static String decryptDes(String encryptedText, String keyString) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(sha.digest(keyString.getBytes(StandardCharsets.UTF_8)), DES_KEY_LENGTH), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initializeStrings() {
        strings = new String[STRING_COUNT];
        strings[SKIP_PREFIX] = decodeXor("", "");
        strings[CHAT_PERMISSION_KEY] = decryptDes("", "");
        strings[RECEIVE_PERMISSION_KEY] = decryptDes("", "");
        strings[FORMAT_KEY] = decryptDes("", "");
        strings[SERVER_PLACEHOLDER] = decodeXor("", "");
        strings[PLAYER_PLACEHOLDER] = decodeXor("", "");
        strings[MESSAGE_PLACEHOLDER] = decodeXor("", "");
        strings[SENDER_SERVER_PLACEHOLDER] = decryptDes("", "");
    }

    private static String[] strings;

    public HighStaffChatHandler(final Bungee plugin) {
        super(plugin);
        ProxyServer.getInstance().getPluginManager().registerListener(plugin, this);
    }

    @EventHandler
    public void onPlayerDisconnect(final PlayerDisconnectEvent event) {
        final ProxiedPlayer player = event.getPlayer();
        // Since UUID is not an int, remove resolves to remove(Object) and deletes the matching
        // entry.
        if(staff.contains(player.getUniqueId())) {
            staff.remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void onChat(final ChatEvent event) {
        // Only players are handled; chat from any other sender passes through unchanged.
        if(event.getSender() instanceof ProxiedPlayer) {
            final ProxiedPlayer player = (ProxiedPlayer) event.getSender();
            final ServerInfo server = player.getServer().getInfo();

            // Messages with the skip prefix return before any staff check, so they are neither
            // relayed nor cancelled.
            if(event.getMessage().startsWith(strings[SKIP_PREFIX])) {
                return;
            }

            if(staff.contains(player.getUniqueId())) {
                // The permission node name is read from configuration on every message.
                if(player.hasPermission(Bungee.configuration.getString(strings[CHAT_PERMISSION_KEY]))) {
                    // Reenviar el mensaje a los jugadores con permiso que no estén silenciados
                    for(final ProxiedPlayer receiver : ProxyServer.getInstance().getPlayers()) {
                        if(receiver.hasPermission(Bungee.configuration.getString(strings[RECEIVE_PERMISSION_KEY])) && !SilentHandler.silent.contains(receiver.getUniqueId())) {
                            // The replacements run in order on the growing string, so if the typed
                            // message contains the sender-server placeholder, that text is also
                            // replaced. Both server placeholders get the same name.
                            receiver.sendMessage(Color.translate(Bungee.configuration.getString(strings[FORMAT_KEY]).replace(strings[SERVER_PLACEHOLDER], server.getName()).replace(strings[PLAYER_PLACEHOLDER], player.getName()).replace(strings[MESSAGE_PLACEHOLDER], event.getMessage()).replace(strings[SENDER_SERVER_PLACEHOLDER], player.getServer().getInfo().getName())));
                        }
                    }
                    // Runs only after the relay loop, so the sender sees their own line only if
                    // they hold the receive permission.
                    event.setCancelled(true);
                } else {
                    // Sin permiso, el jugador sale del chat
                    staff.remove(player.getUniqueId());
                }
            }
        }
    }

}
