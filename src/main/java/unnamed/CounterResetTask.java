/*
 * Every 30 seconds, starting 30 seconds after scheduling, zeros two shared counters and empties a
 * shared map in BotSentryConfig, so they only ever hold counts from the current window. The class
 * also supplies the decoder that many other classes use for keys and messages.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public final class CounterResetTask implements Runnable {

	@Override
	public void run() {
		BotSentryConfig.counterA = 0;
		BotSentryConfig.counterB = 0;
		BotSentryConfig.counterMap.clear();
	}

	public static void schedule(Plugin plugin) {
		ProxyServer.getInstance().getScheduler().schedule(plugin, new CounterResetTask(), 30, 30, TimeUnit.SECONDS);
	}

	// Decodes a string by XOR-ing its characters from the end with two alternating keys
	public static String decodeString(String encoded) {
		int seed = (2 ^ 5) << 3 ^ (3 ^ 5);
		int length = encoded.length();
		char[] chars = new char[length];
		int secondKey = 4 << 4 ^ (2 << 2 ^ 1);
		int index;
		int current = index = length - 1;
		int firstKey = 4 << 4 ^ (2 ^ 5);
		for (; current >= 0; current = index) {
			int position = index;
			char character = encoded.charAt(position);
			index--;
			chars[position] = (char) (character ^ firstKey);
			if (index < 0) {
				break;
			}
			int nextPosition = index;
			index--;
			chars[nextPosition] = (char) (encoded.charAt(nextPosition) ^ secondKey);
		}
		return new String(chars);
	}

	private CounterResetTask() {
	}
}
