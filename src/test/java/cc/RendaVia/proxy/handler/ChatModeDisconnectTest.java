/*
 * Checks that a disconnect event removes the leaving player's UUID from both staff chat lists
 * while leaving other members in place.
 */
package cc.RendaVia.proxy.handler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cc.RendaVia.proxy.Bungee;

import java.io.File;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import org.junit.jupiter.api.Test;

class ChatModeDisconnectTest {

    @Test
    void leavingPlayerLeavesBothStaffChats() {
        // The proxy instance is process-wide and shared with other tests, so it is set only when
        // no earlier test has set it.
        if (ProxyServer.getInstance() == null) {
            ProxyServer.setInstance(new BungeeCord(new File("target")));
        }
        // A bare mock is enough, since the handlers are only given the plugin here.
        Bungee plugin = mock(Bungee.class);
        new StaffChatHandler(plugin);
        new HighStaffChatHandler(plugin);

        // Random UUIDs keep this test apart from entries other tests may leave in the static staff
        // lists.
        UUID leaving = UUID.randomUUID();
        UUID staying = UUID.randomUUID();
        StaffChatHandler.staff.add(leaving);
        StaffChatHandler.staff.add(staying);
        HighStaffChatHandler.staff.add(leaving);
        HighStaffChatHandler.staff.add(staying);
        ProxiedPlayer player = mock(ProxiedPlayer.class);
        when(player.getUniqueId()).thenReturn(leaving);

        // The event goes through the plugin manager, so it reaches whatever listeners the handler
        // constructors registered there.
        BungeeCord.getInstance().getPluginManager().callEvent(new PlayerDisconnectEvent(player));

        assertFalse(StaffChatHandler.staff.contains(leaving));
        assertFalse(HighStaffChatHandler.staff.contains(leaving));
        // The staying player proves the handler removes only the disconnecting UUID rather than
        // clearing the lists.
        assertTrue(StaffChatHandler.staff.contains(staying));
        assertTrue(HighStaffChatHandler.staff.contains(staying));
    }
}
