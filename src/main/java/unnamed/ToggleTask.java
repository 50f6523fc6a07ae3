/*
 * Flips the shared silent flag every 5 seconds from scheduling, so it alternates between on and
 * off for five-second spans.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public final class ToggleTask implements Runnable {

	private ToggleTask() {
	}

	@Override
	public void run() {
		BotSentryConfig.silent = !BotSentryConfig.silent;
	}

	public static void schedule(Plugin plugin) {
		ProxyServer.getInstance().getScheduler().schedule(plugin, new ToggleTask(), 0L, 5L, TimeUnit.SECONDS);
	}

}
