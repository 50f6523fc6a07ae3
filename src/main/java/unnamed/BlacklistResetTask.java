/*
 * Scheduled task that reports the current blacklist size on the console and then clears the
 * blacklist. It repeats every blacklistDroppingInterval minutes, and its first run comes one
 * interval after scheduling. The class also carries a string decoder.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public final class BlacklistResetTask implements Runnable {

	// Decodes a string by XOR-ing its characters from the end with two alternating keys
	public static String decodeString(String encoded) {
		int seed = 4 << 3;
		int length = encoded.length();
		char[] chars = new char[length];
		int secondKey = 1 << 3 ^ (2 ^ 5);
		int index;
		int current = index = length - 1;
		int firstKey = (3 ^ 5) << 4 ^ (3 << 2 ^ 1);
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

	@Override
	public void run() {
		// The size is read before the clear on the next line, so the message reports how many
		// entries are about to be dropped.
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(ReservedWords.blacklistMessage.replace(MessageUtil.decodeString("#\036j\035e\027j\025u\010c\030#"), String.valueOf(IpBlacklist.blacklistedIps.size()))));
		BotSentryAPI.unblacklistAll();
	}

	public static void schedule(Plugin plugin) {
		// The interval is read only when the task is scheduled, so a later change to
		// blacklistDroppingInterval applies only after the task is scheduled again.
		ProxyServer.getInstance().getScheduler().schedule(plugin, new BlacklistResetTask(), BotSentryConfig.blacklistDroppingInterval, BotSentryConfig.blacklistDroppingInterval, TimeUnit.MINUTES);
	}

	private BlacklistResetTask() {
	}
}
