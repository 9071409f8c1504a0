/*
 * Implements a proxy command that turns a maintenance flag on or off in the shared Bungee
 * configuration. Its texts (command name, aliases, config keys, permission nodes and replies) live
 * in a static string table, filled at class load by decoding Base64 data through a cipher or a
 * repeating-key XOR. The table is built before any constructor can run, and execute reads it by
 * fixed index. Turning maintenance on saves and reloads the config, then disconnects players who
 * lack a configured permission.
 */
package cc.RendaVia.proxy.commands;

import cc.RendaVia.proxy.Bungee;
import cc.RendaVia.proxy.utils.Color;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;

public final class MaintenanceCommand extends Command
{
	  private final Bungee plugin;
	  
	  /**
	   * Static initializers run in textual order, so this block fills numbers before the one
	   * calling initStrings, which indexes numbers; each entry equals its index.
	   */
	  static
	  {
	    int[] values = new int[20];
	    values[0] = 0;
	    values[1] = 1;
	    values[2] = 2;
	    values[3] = 3;
	    values[4] = 4;
	    values[5] = 5;
	    values[6] = 6;
	    values[7] = 7;
	    values[8] = 8;
	    values[9] = 9;
	    values[10] = 10;
	    values[11] = 11;
	    values[12] = 12;
	    values[13] = 13;
	    values[14] = 14;
	    values[15] = 15;
	    values[16] = 16;
	    values[17] = 17;
	    values[18] = 18;
	    values[19] = 19;
	    numbers = values;
	  }
	  
	  /**
	   * Hashes the key and uses the whole digest as the secret key, then Base64-decodes the data
	   * and runs one doFinal over it, reading the plaintext as UTF-8.
	   */
	  private static String decryptWithDigestKey(String data, String key)
	  {
	    try
	    {
	      byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
	      byte[] digest = MessageDigest.getInstance("").digest(keyBytes);
	      SecretKeySpec keySpec = new SecretKeySpec(digest, "");
	      Cipher cipher = Cipher.getInstance("");
	      // numbers[2] is 2, the value of Cipher.DECRYPT_MODE.
	      cipher.init(numbers[2], keySpec);
	      byte[] encrypted = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
	      return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
	    }
	    catch (Exception e)
	    {
	      // Any failure is printed and the method returns null, so the matching table entry ends
	      // up null.
	      e.printStackTrace();
	    }
	    return null;
	  }
	  
	  private static String decryptDes(String data, String key)
	  {
	    try
	    {
	      byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
	      byte[] digest = MessageDigest.getInstance("").digest(keyBytes);
	      // The digest is cut to its first 8 bytes (numbers[8]), the key length DES takes.
	      byte[] desKey = Arrays.copyOf(digest, numbers[8]);
	      SecretKeySpec keySpec = new SecretKeySpec(desKey, "DES");
	      Cipher cipher = Cipher.getInstance("DES");
	      cipher.init(numbers[2], keySpec);
	      byte[] encrypted = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
	      return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    return null;
	  }
	  
	  // Base64-decodes the text, then XORs each char with the key, repeating the key as needed
	  private static String decryptXor(String data, String key)
	  {
	    data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	    StringBuilder builder = new StringBuilder();
	    char[] keyChars = key.toCharArray();
	    int i = numbers[0];
	    for (char c : data.toCharArray())
	    {
	      // The key index wraps by modulo: with a 3-char key, data char 4 is XORed with key char
	      // 1.
	      builder.append((char)(c ^ keyChars[(i % keyChars.length)]));
	      i++;
	    }
	    return String.valueOf(builder);
	  }
	  
	  static
	  {
	    initStrings();
	  }
	  
	  private static void initStrings()
	  {
	    // Indices 0 through 18 are filled below, one entry per slot of this 19-long array.
	    strings = new String[numbers[19]];
	    strings[numbers[0]] = decryptXor("", "");
	    strings[numbers[1]] = decryptDes("", "");
	    strings[numbers[2]] = decryptXor("", "");
	    strings[numbers[3]] = decryptDes("", "");
	    strings[numbers[4]] = decryptXor("", "");
	    strings[numbers[5]] = decryptDes("", "");
	    strings[numbers[6]] = decryptDes("", "");
	    strings[numbers[7]] = decryptDes("", "");
	    strings[numbers[8]] = decryptXor("", "");
	    strings[numbers[9]] = decryptXor("", "");
	    strings[numbers[10]] = decryptDes("", "");
	    strings[numbers[11]] = decryptXor("", "");
	    strings[numbers[12]] = decryptDes("", "");
	    strings[numbers[13]] = decryptWithDigestKey("", "");
	    strings[numbers[14]] = decryptXor("", "");
	    strings[numbers[15]] = decryptWithDigestKey("", "");
	    strings[numbers[16]] = decryptXor("", "");
	    strings[numbers[17]] = decryptDes("", "");
	    strings[numbers[18]] = decryptWithDigestKey("", "");
	  }
	  
	  private static String[] strings;
	  private static int[] numbers;
	  
	  public MaintenanceCommand(Bungee plugin)
	  {
	    // The permission is read from the config once, here, so the config must already be loaded
	    // and later edits to that key do not change the registered permission.
	    super(strings[numbers[0]], Bungee.configuration.getString(strings[numbers[1]]), new String[] {strings[numbers[2]], strings[numbers[3]] });
	    this.plugin = plugin;
	  }
	  
	  public void execute(CommandSender sender, String[] args)
	  {
	    if (!sender.hasPermission(Bungee.configuration.getString(strings[numbers[4]]))) {
	      sender.sendMessage(ChatColor.RED + strings[numbers[5]]);
	    } else if (args.length == 0) {
	      sender.sendMessage(ChatColor.RED + strings[numbers[6]]);
	    } else if (args.length == numbers[1]) {
	      if (args[numbers[0]].equalsIgnoreCase(strings[numbers[7]]))
	      {
	        // Saving before reloading keeps the new flag, since the reload reads the file just
	        // written.
	        Bungee.configuration.set(strings[numbers[8]], true);
	        this.plugin.saveConfig();
	        this.plugin.reloadConfig();
	        // Kick every online player without the bypass permission
	        ProxyServer.getInstance().getPlayers().forEach(player -> {
	                if (!player.hasPermission(Bungee.configuration.getString(strings[numbers[15]]))) {
	                  // The kick text comes from the config with one placeholder swapped for a
	                  // table string, then goes through Color.translate.
	                  player.disconnect(Color.translate(Bungee.configuration.getString(strings[numbers[16]]).replace(strings[numbers[17]], strings[numbers[18]])));
	                }
	              }
	        );
	        sender.sendMessage(ChatColor.YELLOW + strings[numbers[9]]);
	      }
	      else if (args[numbers[0]].equalsIgnoreCase(strings[numbers[10]]))
	      {
	        // Turning maintenance off kicks no one and sends only a confirmation.
	        Bungee.configuration.set(strings[numbers[11]], false);
	        this.plugin.saveConfig();
	        this.plugin.reloadConfig();
	        sender.sendMessage(ChatColor.YELLOW + strings[numbers[12]]);
	      }
	      else
	      {
	        sender.sendMessage(ChatColor.RED + strings[numbers[13]]);
	      }
	    } else {
	      sender.sendMessage(ChatColor.RED + strings[numbers[14]]);
	    }
	  }
	}
