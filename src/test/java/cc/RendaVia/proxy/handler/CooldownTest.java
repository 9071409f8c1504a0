/*
 * Checks that applying a report or request cooldown makes it active for at most one minute, while
 * a player who never triggered one stays inactive.
 */
package cc.RendaVia.proxy.handler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import org.junit.jupiter.api.Test;

class CooldownTest {

    /**
     * Each call makes a player with a fresh random UUID, so it has no entry in either static
     * cooldown map.
     */
    private static ProxiedPlayer player() {
        ProxiedPlayer player = mock(ProxiedPlayer.class);
        when(player.getUniqueId()).thenReturn(UUID.randomUUID());
        return player;
    }

    @Test
    void reportCooldownRunsForOneMinuteAfterAReport() {
        ProxiedPlayer reporter = player();
        ReportHandler.applyCooldown(reporter);
        long left = ReportHandler.getMillisecondsLeft(reporter);

        assertTrue(ReportHandler.isActive(reporter));
        // Some milliseconds pass between applying and reading, so left falls just under 60000; it
        // stays positive as long as the test finishes within the minute.
        assertTrue(left > 0 && left <= 60 * 1000L);
        // An unknown UUID finds no end time, so getMillisecondsLeft gives 0 and isActive is false.
        assertFalse(ReportHandler.isActive(player()));
    }

    @Test
    void requestCooldownRunsForOneMinuteAfterARequest() {
        ProxiedPlayer requester = player();
        RequestHandler.applyCooldown(requester);
        long left = RequestHandler.getMillisecondsLeft(requester);

        assertTrue(RequestHandler.isActive(requester));
        // Same bounds as the report case, against the separate request map.
        assertTrue(left > 0 && left <= 60 * 1000L);
        assertFalse(RequestHandler.isActive(player()));
    }
}
