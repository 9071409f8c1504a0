/*
 * Registers a proxy command that toggles a player's UUID in the shared SilentHandler.silent set
 * and answers each toggle with one of two messages. The command name, the config key that supplies
 * its permission, its alias and every reply text are read from the static messages table. The
 * static initializer fills that table when the class loads, before any instance is built, so the
 * constructor can pass those values to super.
 */
package cc.RendaVia.proxy.commands;

import cc.RendaVia.proxy.Bungee;
import cc.RendaVia.proxy.handler.SilentHandler;
import cc.RendaVia.proxy.utils.Color;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class SilentCommand extends Command {

	public SilentCommand() {
		super(messages[0], Bungee.configuration.getString(messages[1]), messages[2]);
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		// Only players have a UUID to track, so other senders get messages[3] and nothing changes.
		if (!(sender instanceof ProxiedPlayer)) {
			sender.sendMessage(new TextComponent(Color.translate(messages[3])));
			return;
		}
		final ProxiedPlayer proxiedPlayer = (ProxiedPlayer) sender;
		// Checking membership and then removing or adding flips the state, so each call undoes the
		// previous call for the same player.
		if (SilentHandler.silent.contains(proxiedPlayer.getUniqueId())) {
			SilentHandler.silent.remove(proxiedPlayer.getUniqueId());
			proxiedPlayer.sendMessage(new TextComponent(Color.translate(messages[4])));
		} else {
			SilentHandler.silent.add(proxiedPlayer.getUniqueId());
			proxiedPlayer.sendMessage(new TextComponent(Color.translate(messages[5])));
		}
	}

	// Base64-decodes the message, then XORs it with the repeated key
	private static String decodeXorMessage(String encodedMessage, String key) {
		String decodedMessage = new String(Base64.getDecoder().decode(encodedMessage.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decryptedMessage = new StringBuilder();
		char[] keyChars = key.toCharArray();
		// The key index starts at intConstants[0], which is 0, and wraps by modulo, so with a
		// 3-character key the message character at index 4 is XORed with keyChars[1].
		int i = intConstants[0];
		for (char c : decodedMessage.toCharArray()) {
			decryptedMessage.append((char) (c ^ keyChars[i++ % keyChars.length]));
		}
		return String.valueOf(decryptedMessage);
	}

	/**
	 * Hashes the key and uses the digest as the secret key, then Base64-decodes and decrypts the
	 * input. Any exception is printed and the method returns null, so a messages entry filled by
	 * it can be null.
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
			// Arrays.copyOf sizes the digest to intConstants[7] bytes, which holds 8, the key
			// length DES takes: a longer digest is cut and a shorter one is zero-padded.
			SecretKeySpec secretKeySpec = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[7]),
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
		// The order matters because initMessages indexes intConstants and decryptDes reads
		// intConstants[7], so the constants must be set before any message is built.
		initIntConstants();
		initMessages();
	}

	private static void initIntConstants() {
		intConstants = new int[8];
		intConstants[0] = 0;
		intConstants[1] = 1;
		intConstants[2] = 2;
		intConstants[3] = 3;
		intConstants[4] = 4;
		intConstants[5] = 5;
		intConstants[6] = 6;
		intConstants[7] = 8;
	}

	private static void initMessages() {
		// intConstants[6] is 6, which gives slots 0 to 5, one for each assignment below.
		messages = new String[intConstants[6]];
		messages[intConstants[0]] = decryptDes("", "");
		messages[intConstants[1]] = decryptCipher("", "");
		messages[intConstants[2]] = decodeXorMessage("", "");
		messages[intConstants[3]] = decryptDes("", "");
		messages[intConstants[4]] = decryptCipher("", "");
		messages[intConstants[5]] = decodeXorMessage("", "");
	}

}
