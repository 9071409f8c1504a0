/*
 * Kicks each player who completes login while a configured maintenance flag is true, unless they
 * hold a configured bypass permission. The kick text comes from configuration with one placeholder
 * swapped for a fixed value. The five strings it uses are decoded once in the static initializer
 * by three helpers. The constructor only stores the plugin and does no listener registration.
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

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public final class MaintenanceLoginHandler implements Listener {

    // Índices del array de strings
    private static final byte ENABLED_KEY = 0x0, BYPASS_PERMISSION_KEY = 0x1, KICK_MESSAGE_KEY = 0x2, PLACEHOLDER = 0x3, PLACEHOLDER_VALUE = 0x4, STRING_COUNT = 0x5;

    /**
     * Length of a DES key in bytes; decryptDes cuts the hash to it.
     */
    private static final byte DES_KEY_LENGTH = 0x8;

    // Inicialización
    static {
        initializeStrings();
    }

    // Desencripta los strings usados
    private static void initializeStrings() {
        // STRING_COUNT is 5, one past PLACEHOLDER_VALUE, so each index has a slot.
        strings = new String[STRING_COUNT];
        strings[ENABLED_KEY] = decryptDes("", "");
        strings[BYPASS_PERMISSION_KEY] = decodeXor("", "");
        strings[KICK_MESSAGE_KEY] = decodeXor("", "");
        strings[PLACEHOLDER] = decodeXor("", "");
        strings[PLACEHOLDER_VALUE] = decryptWithDefaultCipher("", "");
    }

    // Desencriptar con cifrado simétrico
    private static String decryptWithDefaultCipher(String y, String k) {
        // Unlike decryptDes, it passes the full hash as the key with no cut to length. The digest,
        // key and cipher algorithm names come from string arguments. Any failure prints the trace
        // and returns null.
        try {
            final MessageDigest s = MessageDigest.getInstance("");
            final SecretKeySpec sk = new SecretKeySpec(s.digest(k.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher c = Cipher.getInstance("");
            c.init(Cipher.DECRYPT_MODE, sk);
            return new String(c.doFinal(Base64.getDecoder().decode(y.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Desencriptar con DES
    private static String decryptDes(String y, String k) {
        try {
            final MessageDigest s = MessageDigest.getInstance("");
            // Keeps only the first 8 bytes of the hash, the key size DES needs.
            final SecretKeySpec sk = new SecretKeySpec(Arrays.copyOf(s.digest(k.getBytes(StandardCharsets.UTF_8)), DES_KEY_LENGTH), "DES");
            final Cipher c = Cipher.getInstance("DES");
            c.init(Cipher.DECRYPT_MODE, sk);
            return new String(c.doFinal(Base64.getDecoder().decode(y.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodificación con Base64 y XOR
    private static String decodeXor(String d, String k) {
        // Same scheme as the HighStaffChatHandler version: Base64, then UTF-8, then XOR with the
        // key repeated by index mod length.
        d = new String(Base64.getDecoder().decode(d.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder r = new StringBuilder();
        final char[] kc = k.toCharArray();

        int ki = 0;

        for(final char c : d.toCharArray()) {
            r.append((char) (c ^ kc[ki % kc.length]));
            ki++;
        }

        return String.valueOf(r);
    }

    // Array de strings usados
    private static String[] strings;

    // Referencia al plugin
    private final Bungee plugin;

    // Constructor
    public MaintenanceLoginHandler(final Bungee plugin) {
        this.plugin = plugin;
    }

    // Bloquear el acceso durante el mantenimiento
    @EventHandler
    public void postLogin(final PostLoginEvent event) {
        final ProxiedPlayer player = event.getPlayer();
        // The flag is read from configuration at every login.
        if(Bungee.configuration.getBoolean(strings[ENABLED_KEY])) {
            if(!player.hasPermission(Bungee.configuration.getString(strings[BYPASS_PERMISSION_KEY]))) {
                // PostLoginEvent fires after the connection is accepted, so the player is
                // disconnected, not refused, and the kick text gets & colour codes through
                // Color.translate.
                player.disconnect(Color.translate(Bungee.configuration.getString(strings[KICK_MESSAGE_KEY]).replace(strings[PLACEHOLDER], strings[PLACEHOLDER_VALUE])));
            }

        }
    }

}
