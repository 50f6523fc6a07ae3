/*
 * Every 30 seconds, starting 30 seconds after scheduling, clears the shared chain counters and
 * address set, so chain tracking restarts from zero in each window.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public final class ResetTask implements Runnable {

	private ResetTask() {
	}

	@Override
	public void run() {
		BotSentryConfig.chainLength = 0;
		BotSentryConfig.chainPings = 0;
		BotSentryConfig.chainAddresses.clear();
	}

	public static void schedule(Plugin plugin) {
		ProxyServer.getInstance().getScheduler().schedule(plugin, new ResetTask(), 30L, 30L, TimeUnit.SECONDS);
	}

}
