/*
 * Translates alternate colour codes into chat colours, using a marker character that the static
 * initializer stores when the class loads.
 */
package cc.RendaVia.proxy.utils;

import net.md_5.bungee.api.ChatColor;

public class Color {
	private static int[] colorChars;
	
    public static String translate(String textToTranslate) {
        return ChatColor.translateAlternateColorCodes((char) Color.colorChars[0], textToTranslate);
    }
    static {
    	Color.initColorChars();
    }
    
    private static void initColorChars() {
    	// The array has exactly one slot, which translate reads and narrows to a char.
    	Color.colorChars = new int["a".length()];
    	Color.colorChars[0] = 0xAE ^ 0x88;
    }
}
