/*
 * Periodically clears all logs through BotSentryAPI and reports it on the console; scheduleLogDrop
 * first runs it after logsDroppingInterval minutes and then again every interval of the same
 * length.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public final class LogDropTask implements Runnable {
	private LogDropTask() {
	}

	@Override
	public void run() {
		BotSentryAPI.dropAllLogs();
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(ReservedWords.logsDroppedMessage));
	}

	public static void scheduleLogDrop(Plugin plugin) {
		ProxyServer.getInstance().getScheduler().schedule(plugin, new LogDropTask(), BotSentryConfig.logsDroppingInterval,
				BotSentryConfig.logsDroppingInterval, TimeUnit.MINUTES);
	}
}
