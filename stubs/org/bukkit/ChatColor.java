// Stand-in for the server API.
package org.bukkit;

public final class ChatColor {

    /** The code character followed by a colour or format code becomes the section sign and that code. */
    public static String translateAlternateColorCodes(char code, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i + 1 < chars.length; i++) {
            char next = Character.toLowerCase(chars[i + 1]);
            if (chars[i] == code && "0123456789abcdefklmnor".indexOf(next) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = next;
            }
        }
        return new String(chars);
    }

    /** Drops each section sign code, for plain output. */
    public static String stripColor(String text) {
        return text.replaceAll("\u00a7[0-9a-fk-or]", "");
    }
}
