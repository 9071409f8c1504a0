/*
 * Tracks a one-minute request cooldown per player in a static map from UUID to the time the
 * cooldown ends; applyCooldown resets that end time and isActive holds while it lies ahead.
 */
package cc.RendaVia.proxy.handler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class RequestHandler {

    private static final long COOLDOWN = 60 * 1000L;

    private static Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    public static boolean isActive(ProxiedPlayer player) {
        return getMillisecondsLeft(player) > 0;
    }

    public static void applyCooldown(ProxiedPlayer player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + COOLDOWN);
    }

    public static long getMillisecondsLeft(ProxiedPlayer player) {
        Long end = cooldowns.get(player.getUniqueId());
        if (end == null) {
            return 0;
        }
        // Clamped at zero, so an end 1000 ms ago gives 0, not -1000; expired entries stay in the
        // map.
        return Math.max(0, end - System.currentTimeMillis());
    }

}
