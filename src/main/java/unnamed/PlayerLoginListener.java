/*
 * After a player logs in, kicks them if blacklisted and clears their host's pingCounts and
 * requiredPings entries. For players who are not whitelisted, when connectionSpoofCheck is on and
 * the ping is no higher than connectionSpoofMaxPing, it schedules a recheck after
 * connectionSpoofMillis. The recheck kicks players who have since been blacklisted, skips
 * whitelisted ones, and keeps the player only if their lowercased name is in both
 * pluginMessageSenders and settingsSenders. The UUID stays in connectionSpoofPlayers until the
 * recheck ends or the player is found disconnected.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.BotSentryBungeePlugin;
import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;
import dev.zalderel.bot_sentry_bungee.api.BotSentryCheck;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public final class PlayerLoginListener implements Listener {
	public static void register(Plugin plugin) {
		ProxyServer.getInstance().getPluginManager().registerListener(plugin, new PlayerLoginListener());
	}

	private PlayerLoginListener() {
	}

	/**
	 * Lower priority values run earlier, so this handler runs ahead of listeners with higher
	 * values.
	 */
	@EventHandler(priority = -128)
	public void onPlayerPostLogin(PostLoginEvent event) {
		ProxiedPlayer player = event.getPlayer();
		if (BotSentryAPI.isBlacklisted(player)) {
			player.disconnect(MessageUtil.toComponents(ReservedWords.blacklistKickMessage));
			BotSentryAPI.incrementAbortedConnections();
			return;
		}
		// These entries are cleared before the whitelist check, so whitelisted players lose them
		// too.
		BotSentryConfig.pingCounts.remove(player.getAddress().getAddress().getHostAddress());
		BotSentryConfig.requiredPings.remove(player.getAddress().getAddress().getHostAddress());
		if (BotSentryAPI.isWhitelisted(player)) {
			return;
		}
		if (!BotSentryConfig.connectionSpoofCheck) {
			return;
		}
		if (player.getPing() > BotSentryConfig.connectionSpoofMaxPing) {
			return;
		}
		BotSentryConfig.connectionSpoofPlayers.add(player.getUniqueId());
		ProxyServer.getInstance().getScheduler().schedule(BotSentryBungeePlugin.getInstance(), () -> {
			// Players who left before the delay only have their pending mark removed.
			if (!player.isConnected()) {
				BotSentryConfig.connectionSpoofPlayers.remove(player.getUniqueId());
				return;
			}
			if (BotSentryAPI.isBlacklisted(player)) {
				BotSentryConfig.connectionSpoofPlayers.remove(player.getUniqueId());
				player.disconnect(MessageUtil.toComponents(ReservedWords.recheckKickMessage));
				BotSentryAPI.incrementAbortedConnections();
				return;
			}
			if (BotSentryAPI.isWhitelisted(player)) {
				BotSentryConfig.connectionSpoofPlayers.remove(player.getUniqueId());
				return;
			}
			LogFile.writeEntry(CounterResetTask.decodeString("\012('),$=.&)i49(&!i$!\"*,sg") + player.getName() + CounterResetTask.decodeString("g 4i%,.' i$!\"*,,#"));
			if (BotSentryConfig.pluginMessageSenders.contains(player.getName().toLowerCase())
					&& BotSentryConfig.settingsSenders.contains(player.getName().toLowerCase())) {
				LogFile.writeEntry(player.getName() + CounterResetTask.decodeString("i7(4:\"-g=/,g*('),$=.&)i49(&!i$!\"*,"));
			} else {
				LogFile.writeEntry(player.getName() + CounterResetTask.decodeString("i!(.%\"-g=/,g*('),$=.&)i49(&!i$!\"*,"));
				// Strikes rise only until they equal the limit; with limit 2, the first two
				// failures raise strikes to 2, and the third and later failures enable the check,
				// with every failing player kicked either way.
				if (BotSentryConfig.connectionSpoofStrikes < BotSentryConfig.connectionSpoofLimit) {
					BotSentryConfig.connectionSpoofStrikes++;
				} else {
					BotSentryAPI.enableAntiBot(true, BotSentryCheck.CONNECTION_SPOOF);
				}
				player.disconnect(MessageUtil.toComponents(ReservedWords.kickMessage));
			}
			BotSentryConfig.connectionSpoofPlayers.remove(player.getUniqueId());
		}, BotSentryConfig.connectionSpoofMillis, TimeUnit.MILLISECONDS);
	}
}
