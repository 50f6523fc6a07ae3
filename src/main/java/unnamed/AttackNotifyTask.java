/*
 * Periodic task that, while anti-bot mode is enabled, shows a title to each online player who has
 * a given permission and is in the notification set. The aborted-connection count is filled into
 * both the title and the subtitle, and schedule runs the task at once and then every five seconds.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

public final class AttackNotifyTask implements Runnable {

	@Override
	public void run() {
		if (!BotSentryConfig.antiBotEnabled) {
			return;
		}
		// Silent mode only suppresses the send; the permission and set checks still run for every
		// player.
		for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
			if (!player.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g)&3 ! $(3 ('4"))) {
				continue;
			}
			if (!BotSentryConfig.notificationPlayers.contains(player.getUniqueId())) {
				continue;
			}
			if (!BotSentryConfig.silent) {
				// Fade-in, stay and fade-out are 5, 60 and 15 ticks, which is 80 ticks in total
				// and fits inside the five-second period.
				Messages.sendTitle(player, ReservedWords.attackMessage.replace(MessageUtil.decodeString("#\036j\023e\027c\030#"), String.valueOf(BotSentryConfig.abortedConnections)), ReservedWords.attackTitle.replace(CounterResetTask.decodeString("b++&$\"\"-b"), String.valueOf(BotSentryConfig.abortedConnections)), 5, 60, 15);
			}
		}
	}

	public static void schedule(Plugin plugin) {
		ProxyServer.getInstance().getScheduler().schedule(plugin, new AttackNotifyTask(), 0, 5, TimeUnit.SECONDS);
	}

	private AttackNotifyTask() {
	}
}
