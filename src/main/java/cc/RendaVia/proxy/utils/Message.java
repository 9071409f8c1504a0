/*
 * Broadcasts colour-translated text to every connected player, or only to the players who hold a
 * given permission.
 */
package cc.RendaVia.proxy.utils;

import java.util.Iterator;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Message {
	
	public static void sendMessage(final String text) {
		final Iterator<ProxiedPlayer> iterator = BungeeCord.getInstance().getPlayers().iterator();
		while (iterator.hasNext()) {
			final ProxiedPlayer proxiedPlayer = iterator.next();
			// The text is translated again for each player, not once before the loop.
			proxiedPlayer.sendMessage(Color.translate(text));
		}
	}
	
	public static void sendMessage(final String text, final String permission) {
		final Iterator<ProxiedPlayer> iterator = BungeeCord.getInstance().getPlayers().iterator();
		while (iterator.hasNext()) {
			final ProxiedPlayer proxiedPlayer = iterator.next();
			// Players without the permission are skipped, and nothing reports it when no player
			// matches.
			if (proxiedPlayer.hasPermission(permission)) {
				proxiedPlayer.sendMessage(Color.translate(text));
			}
		}
	}
}
