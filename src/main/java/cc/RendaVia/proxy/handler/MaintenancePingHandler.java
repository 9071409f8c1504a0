/*
 * When the configured maintenance flag is true, it rewrites the version entry of each server-list
 * ping reply. The reply then carries a configured name with & colour codes translated and protocol
 * number 1. Both config key names are decoded once in the static initializer by a Blowfish helper,
 * which returns null if decryption fails.
 */
package cc.RendaVia.proxy.handler;

import cc.RendaVia.proxy.Bungee;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public final class MaintenancePingHandler implements Listener {

    // Índices del array de strings
    private static final byte ENABLED_KEY = 0x0;
    private static final byte VERSION_NAME_KEY = 0x1;
    private static final byte STRING_COUNT = 0x2;

    private final Bungee plugin;

    static {
        initializeStrings();
    }

    private static String decryptBlowfish(String encryptedText, String keyString) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            // The full hash of the key text is used as the Blowfish key, since Blowfish takes
            // variable key lengths.
            SecretKeySpec secretKey = new SecretKeySpec(sha.digest(keyString.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initializeStrings() {
        strings = new String[STRING_COUNT];
        strings[ENABLED_KEY] = decryptBlowfish("", "pocrf");
        strings[VERSION_NAME_KEY] = decryptBlowfish("", "");
    }

    private static String[] strings;

    public MaintenancePingHandler(final Bungee plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onProxyPing(final ProxyPingEvent event) {
        // Replies are left unchanged when the flag is false.
        if(Bungee.configuration.getBoolean(strings[ENABLED_KEY])) {
            final ServerPing serverPing = event.getResponse();
            // When this protocol number differs from the client's own, clients show the version
            // name in the server list in place of the player count.
            serverPing.setVersion(new ServerPing.Protocol(ChatColor.translateAlternateColorCodes('&', Bungee.configuration.getString(strings[VERSION_NAME_KEY])), 1));
        }
    }

}
