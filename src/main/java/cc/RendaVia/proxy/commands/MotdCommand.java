/*
 * Implements a proxy command that sets the message of the day, stored in the shared Bungee
 * configuration. Its name, permission, alias, config key and replies come from a static string
 * table. A static block builds that table at class load by decoding Base64 data with a cipher or a
 * repeating-key XOR. execute joins the arguments, stores them under one config key, saves the
 * config and echoes the result back to the sender.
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

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class MotdCommand extends Command
{
	  /**
	   * This block fills numbers before the later static block calls initStrings, which indexes
	   * numbers; each entry equals its index.
	   */
	  static
	  {
	    int[] values = new int[9];
	    values[0] = 0;
	    values[1] = 1;
	    values[2] = 2;
	    values[3] = 3;
	    values[4] = 4;
	    values[5] = 5;
	    values[6] = 6;
	    values[7] = 7;
	    values[8] = 8;
	    numbers = values;
	  }
	  
	  private static String decryptWithDigestKey(String data, String key)
	  {
	    try
	    {
	      byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
	      // The digest of the key is used in full as the secret key; on any exception the method
	      // prints the trace and returns null.
	      byte[] digest = MessageDigest.getInstance("").digest(keyBytes);
	      SecretKeySpec keySpec = new SecretKeySpec(digest, "");
	      Cipher cipher = Cipher.getInstance("");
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
	  
	  static
	  {
	    initStrings();
	  }
	  
	  private static void initStrings()
	  {
	    // Seven entries, indices 0 to 6; numbers[8] serves only as the DES key length.
	    strings = new String[numbers[7]];
	    strings[numbers[0]] = decryptDes("", "");
	    strings[numbers[1]] = decryptWithDigestKey("", "");
	    strings[numbers[2]] = decryptDes("", "");
	    strings[numbers[3]] = decryptXor("", "");
	    strings[numbers[4]] = decryptXor("", "");
	    strings[numbers[5]] = decryptDes("", "");
	    strings[numbers[6]] = decryptXor("", "");
	  }
	  
	  private static String decryptDes(String data, String key)
	  {
	    try
	    {
	      byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
	      byte[] digest = MessageDigest.getInstance("").digest(keyBytes);
	      // Only the first 8 digest bytes are kept, the length a DES key takes.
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
	  
	  private static String[] strings;
	  private static int[] numbers;
	  
	  public MotdCommand()
	  {
	    // Unlike the maintenance command, the permission here is a table string and not a config
	    // value.
	    super(strings[numbers[0]], strings[numbers[1]], new String[] { strings[numbers[2]] });
	  }
	  
	  public void execute(CommandSender sender, String[] args)
	  {
	    if (args.length != 0)
	    {
	      // Join all arguments into the new MOTD
	      StringBuilder motd = new StringBuilder();
	      for (int i = numbers[0]; i < args.length; i++) {
	        // Each argument is followed by the separator, so the last one is too: args "a", "b"
	        // give "a", separator, "b", separator.
	        motd.append(args[i]).append(strings[numbers[4]]);
	      }
	      // The raw text, color codes untranslated, is what gets stored; the config is saved but
	      // not reloaded.
	      Bungee.configuration.set(strings[numbers[5]], String.valueOf(motd));
	      Bungee.getInstance().saveConfig();
	      sender.sendMessage(Color.translate(strings[numbers[6]] +
	              Color.translate(String.valueOf(motd))));
	    }
	    else
	    {
	      // No arguments: only a reply is sent and the config is left untouched.
	      sender.sendMessage(Color.translate(strings[numbers[3]]));
	      
	      return;
	    }
	  }
	  
	  // Base64-decodes the text, then XORs each char with the key, repeating the key as needed
	  private static String decryptXor(String data, String key)
	  {
	    data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	    StringBuilder builder = new StringBuilder();
	    char[] keyChars = key.toCharArray();
	    // i starts at 0 and picks key char i % key length, wrapping the key over longer data.
	    int i = numbers[0];
	    for (char c : data.toCharArray())
	    {
	      builder.append((char)(c ^ keyChars[(i % keyChars.length)]));
	      i++;
	    }
	    return String.valueOf(builder);
	  }
	}
