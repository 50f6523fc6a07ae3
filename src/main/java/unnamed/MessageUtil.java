/*
 * Static string helpers: one reverses a per-character transform applied to stored literals, and
 * the other turns '&'-coded text into chat components.
 */
package unnamed;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public final class MessageUtil {

    // Reverses the XOR obfuscation of a string, alternating two keys from the last character backwards
    public static String decodeString(String text) {
        // Shift binds tighter than XOR, so keyA is 6 and keyB is 124, because 7<<4 is 112, 6<<1 is
        // 12, and 112 XOR 12 is 124.
        int keyA = 3 ^ 5;
        int keyB = (2 ^ 5) << 4 ^ (3 ^ 5) << 1;
        int keyC = (3 ^ 5) << 3 ^ (2 ^ 5);
        int length = text.length();
        char[] array = new char[length];
        // The walk runs from the last character backwards and alternates keyA and keyB, so for
        // three characters positions 2 and 0 use keyA and position 1 uses keyB. An empty input
        // gives an empty result.
        int index = length - 1;
        while (index >= 0) {
            array[index] = (char) (text.charAt(index--) ^ keyA);
            if (index < 0) {
                break;
            }
            array[index] = (char) (text.charAt(index--) ^ keyB);
        }
        return new String(array);
    }

    public static BaseComponent[] toComponents(String message) {
        // Colour codes written with '&' are turned into section-sign codes before the text is
        // split into components.
        return TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', message));
    }

    private MessageUtil() {
        // Throwing here also blocks construction through reflection.
        throw new UnsupportedOperationException(CounterResetTask.decodeString(""));
    }
}
