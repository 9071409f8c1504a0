/*
 * Checks that Message.sendMessage turns ampersand colour codes into section-sign codes and reaches
 * every online player, or with a permission argument only players holding it.
 */
package cc.RendaVia.proxy.utils;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MessageTest {

    private ProxiedPlayer staff;
    private ProxiedPlayer member;

    @BeforeEach
    void players() {
        // The proxy instance is shared across tests and set only once.
        if (ProxyServer.getInstance() == null) {
            ProxyServer.setInstance(new BungeeCord(new File("target")));
        }
        staff = mock(ProxiedPlayer.class);
        member = mock(ProxiedPlayer.class);
        // The member mock is left unstubbed, so Mockito makes its hasPermission return false.
        when(staff.hasPermission("staff.see")).thenReturn(true);
        // The shared stub's player list is cleared so players from earlier tests receive nothing
        // and skew the verifications.
        BungeeCord.getInstance().players.clear();
        BungeeCord.getInstance().players.add(staff);
        BungeeCord.getInstance().players.add(member);
    }

    @Test
    void broadcastReachesEveryPlayerWithColoursTranslated() {
        Message.sendMessage("&aServer restarts");

        verify(staff).sendMessage("\u00a7aServer restarts");
        verify(member).sendMessage("\u00a7aServer restarts");
    }

    @Test
    void permissionBroadcastReachesOnlyPlayersWithThePermission() {
        Message.sendMessage("&cNew report", "staff.see");

        verify(staff).sendMessage("\u00a7cNew report");
        // never() confirms the player without the permission was skipped.
        verify(member, never()).sendMessage("\u00a7cNew report");
    }
}
