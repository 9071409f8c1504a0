/*
 * Registers a proxy command that moves a player into or out of staff chat by toggling their UUID
 * in the shared StaffChatHandler.staff set. Before toggling, it checks three things in order: the
 * sender is a player, the player holds the permission named by a config key, and the player's
 * current server is not in a configured list. Turning staff chat on also drops the player from the
 * donor and high-staff chat sets. The command name, permission key, two aliases and every reply
 * come from the static messages table built when the class loads.
 */
package cc.RendaVia.proxy.commands;

import cc.RendaVia.proxy.Bungee;
import cc.RendaVia.proxy.handler.DonorChatHandler;
import cc.RendaVia.proxy.handler.HighStaffChatHandler;
import cc.RendaVia.proxy.handler.StaffChatHandler;
import cc.RendaVia.proxy.utils.Color;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class StaffChatCommand extends Command {

	public StaffChatCommand() {
		super(messages[0], Bungee.configuration.getString(messages[1]), messages[2], messages[3]);
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		// Only players have a UUID and a current server, so other senders are refused with
		// messages[4].
		if (!(sender instanceof ProxiedPlayer)) {
			sender.sendMessage(Color.translate(messages[4]));
			return;
		}
		final ProxiedPlayer player = (ProxiedPlayer) sender;
		// The permission node is read from the config on each call rather than kept from
		// construction.
		if (!player.hasPermission(Bungee.configuration.getString(messages[5]))) {
			player.sendMessage(Color.translate(messages[6]));
			return;
		}
		String serverName = player.getServer().getInfo().getName();
		// Server names match without regard to case, so a player on "Hub" is blocked if the list
		// holds "hub". The first match ends the command before any set changes.
		for (String listedServer : Bungee.configuration.getStringList(messages[7])) {
			if (serverName.equalsIgnoreCase(listedServer)) {
				player.sendMessage(Color.translate(messages[8]));
				return;
			}
		}
		// Leaving staff chat removes only this set's entry, and the donor and high-staff sets are
		// left as they are.
		if (StaffChatHandler.staff.contains(player.getUniqueId())) {
			StaffChatHandler.staff.remove(player.getUniqueId());
			player.sendMessage(Color.translate(messages[9]));
		} else {
			// Entering staff chat first clears the donor and high-staff entries, so after this
			// branch the player is in staff chat and in neither of the other two sets.
			DonorChatHandler.donor.remove(player.getUniqueId());
			HighStaffChatHandler.staff.remove(player.getUniqueId());
			StaffChatHandler.staff.add(player.getUniqueId());
			player.sendMessage(Color.translate(messages[10]));
		}
	}

	// Base64-decodes the message, then XORs it with the repeated key
	private static String decodeXorMessage(String encodedMessage, String key) {
		String decodedMessage = new String(Base64.getDecoder().decode(encodedMessage.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decryptedMessage = new StringBuilder();
		char[] keyChars = key.toCharArray();
		// The key index starts at 0 and wraps by modulo, so with a 4-character key the message
		// character at index 5 uses keyChars[1].
		int i = intConstants[0];
		for (char c : decodedMessage.toCharArray()) {
			decryptedMessage.append((char) (c ^ keyChars[i++ % keyChars.length]));
		}
		return String.valueOf(decryptedMessage);
	}

	/**
	 * Any exception is printed and the method returns null, so a messages entry filled by it can
	 * be null.
	 */
	private static String decryptCipher(String encryptedMessage, String key) {
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return null;
	}

	private static String decryptDes(String encryptedMessage, String key) {
		try {
			// Arrays.copyOf sizes the digest to intConstants[8], which holds 8, the DES key
			// length: a longer digest is cut and a shorter one is zero-padded.
			SecretKeySpec secretKeySpec = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]),
					"DES"
			);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return null;
	}

	private static int[] intConstants;
	private static String[] messages;

	static {
		// The constants must come first, because initMessages indexes them and decryptDes reads
		// intConstants[8].
		initIntConstants();
		initMessages();
	}

	private static void initIntConstants() {
		intConstants = new int[12];
		intConstants[0] = 0;
		intConstants[1] = 1;
		intConstants[2] = 2;
		intConstants[3] = 3;
		intConstants[4] = 4;
		intConstants[5] = 5;
		intConstants[6] = 6;
		intConstants[7] = 7;
		intConstants[8] = 8;
		intConstants[9] = 9;
		intConstants[10] = 10;
		intConstants[11] = 11;
	}

	private static void initMessages() {
		// intConstants[11] is 11, which gives slots 0 to 10 for the eleven assignments below.
		messages = new String[intConstants[11]];
		messages[intConstants[0]] = decodeXorMessage("", "");
		messages[intConstants[1]] = decryptDes("", "");
		messages[intConstants[2]] = decodeXorMessage("", "");
		messages[intConstants[3]] = decryptCipher("", "");
		messages[intConstants[4]] = decryptDes("", "");
		messages[intConstants[5]] = decryptCipher("", "");
		messages[intConstants[6]] = decryptCipher("", "");
		messages[intConstants[7]] = decodeXorMessage("", "");
		messages[intConstants[8]] = decodeXorMessage("", "");
		messages[intConstants[9]] = decryptDes("", "");
		messages[intConstants[10]] = decodeXorMessage("", "");
	}

}
