/*
 * Reports to the proxy console, once a second, how many addresses were counted as newly
 * blacklisted since the previous run, as long as the console count option is on.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public final class ConsoleNotifyTask implements Runnable {

	private ConsoleNotifyTask() {
	}

	public static void schedule(Plugin plugin) {
		ProxyServer.getInstance().getScheduler().schedule(plugin, new ConsoleNotifyTask(), 0L, 1L, TimeUnit.SECONDS);
	}

	@Override
	public void run() {
		if (!BotSentryConfig.consoleBlacklistedCount) {
			return;
		}
		// A zero count is reported only once until the count rises again
		if (BotSentryConfig.newlyBlacklisted == 0) {
			if (BotSentryConfig.zeroCountShown) {
				return;
			}
			BotSentryConfig.zeroCountShown = true;
		}
		else {
			BotSentryConfig.zeroCountShown = false;
		}
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(ReservedWords.blacklistedCountMessage.replace(MessageUtil.decodeString("#\036j\035e\027j\025u\010c\030#"), String.valueOf(BotSentryConfig.newlyBlacklisted))));
		// Resetting after each message makes every report cover only the time since the previous
		// run, so a count of 7 is followed by 0 if nothing new arrives.
		BotSentryConfig.newlyBlacklisted = 0;
	}

}
