/*
 * Routes chat from players in staff-chat mode to other permitted players instead of normal chat.
 * At class load, the static block fills a string table from three decryption helpers; the chat
 * handler then uses those entries as a prefix to ignore, as configuration keys and as template
 * placeholders. The static staff list holds who is in staff-chat mode, the disconnect handler
 * clears entries, and SilentHandler's list filters who receives broadcasts.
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
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class StaffChatHandler extends Handler implements Listener {

    /**
     * Registering in the constructor means the event methods below only fire once an instance is
     * created.
     */
    public StaffChatHandler(Bungee plugin) {
        super(plugin);
        ProxyServer.getInstance().getPluginManager().registerListener(plugin, this);
    }

    // Lookup strings, decoded once when the class loads
    private static String[] strings;

    static {
        strings = new String[7];
        strings[0] = digestKeyDecrypt("", "");
        strings[1] = digestKeyDecrypt("", "");
        strings[2] = desDecrypt("", "");
        strings[3] = digestKeyDecrypt("", "");
        strings[4] = xorDecrypt("", "");
        strings[5] = xorDecrypt("", "");
        strings[6] = digestKeyDecrypt("", "");
    }

    /**
     * Membership makes a player's ordinary chat go to staff chat; removing on disconnect means the
     * mode does not carry over to the next login.
     */
    public static List<UUID> staff = Collections.synchronizedList(new ArrayList<>());

    @EventHandler
    public void onPlayerDisconnect(PlayerDisconnectEvent event){
        ProxiedPlayer player = event.getPlayer();
        if(staff.contains(player.getUniqueId())){
            staff.remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void onChat(ChatEvent event){
        // Only player senders are handled; any other sender's chat passes through untouched.
        if(event.getSender() instanceof ProxiedPlayer){
            ProxiedPlayer player = (ProxiedPlayer) event.getSender();
            player.getServer().getInfo();
            // Messages starting with this prefix skip staff routing entirely and reach normal
            // handling.
            if(event.getMessage().startsWith(strings[0])){
                return;
            }
            if(staff.contains(player.getUniqueId())) {
                // A player who has lost the configured permission is dropped from staff mode, and
                // that message is not cancelled, so it goes to normal chat.
                if(!player.hasPermission(Bungee.configuration.getString(strings[1]))) {
                    staff.remove(player.getUniqueId());
                }else{
                    for(ProxiedPlayer receiver : ProxyServer.getInstance().getPlayers()){
                        if(receiver.hasPermission(Bungee.configuration.getString(strings[2]))){
                            if(!SilentHandler.silent.contains(receiver.getUniqueId())){
                                // The configured template has its three placeholders replaced by
                                // the sender's name, the raw message and the sender's current
                                // server name before colour translation.
                                receiver.sendMessage(Color.translate(Bungee.configuration.getString(strings[3])
                                        .replace(strings[4], player.getName())
                                        .replace(strings[5], event.getMessage())
                                        .replace(strings[6], player.getServer().getInfo().getName())));
                            }
                        }
                    }
                    // Cancelling after the loop keeps the message out of public chat even when no
                    // receiver qualified.
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Builds a DES key from the first 8 bytes of the password digest, Base64-decodes the input and
     * decrypts it; any exception prints a stack trace and returns null.
     */
    private static String desDecrypt(String encrypted, String password){
        try {
            MessageDigest md = MessageDigest.getInstance("");
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(md.digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Same flow as desDecrypt, but the key is the whole digest and the cipher and key algorithm
     * names are passed as given.
     */
    private static String digestKeyDecrypt(String encrypted, String password){
        try {
            MessageDigest md = MessageDigest.getInstance("");
            SecretKeySpec key = new SecretKeySpec(md.digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private static String xorDecrypt(String s, String password) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder x = new StringBuilder();
        char[] keyChars = password.toCharArray();
        int n = 0;
        for (char c : s.toCharArray()) {
            // The key repeats cyclically: with a 3-character key, character index 4 is XORed with
            // keyChars[1].
            x.append((char) (c ^ keyChars[n % keyChars.length]));
            n++;
        }
        return String.valueOf(x);
    }

}
