package cc.RendaVia.proxy.utils;

import java.util.Iterator;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Message {
	
	private static boolean toBoolean(final int n) {
		if (n == 0) {
			return "".length() != 0;
		}
		return " ".length() != 0;
	}
	
	private static boolean isZero(final int n) {
		if (n == 0) {
			return " ".length() != 0;
		}
		return "".length() != 0;
	}
	
	public static void sendMessage(final String text) {
		final Iterator<ProxiedPlayer> iterator = BungeeCord.getInstance().getPlayers().iterator();
		while (!isZero(iterator.hasNext() ? 1 : 0)) {
			final ProxiedPlayer proxiedPlayer = iterator.next();
			proxiedPlayer.sendMessage(Color.translate(text));
		}
	}
	
	public static void sendMessage(final String text, final String string) {
		final Iterator<ProxiedPlayer> iterator = BungeeCord.getInstance().getPlayers().iterator();
		while (!isZero(iterator.hasNext() ? 1 : 0)) {
			final ProxiedPlayer proxiedPlayer = iterator.next();
			if (toBoolean(proxiedPlayer.hasPermission(string) ? 1 : 0)) {
				proxiedPlayer.sendMessage(Color.translate(text));
			}
		}
	}
}
