/*
 * While the connection spoof check is on, marks non-whitelisted players who change client settings
 * by adding their lowercased name to a shared set. Whitelisted players are removed from it
 * instead, and the disconnect listener clears the name when the player leaves.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.SettingsChangedEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public final class SettingsChangedListener implements Listener {

	private SettingsChangedListener() {
	}

	public static void register(Plugin plugin) {
		ProxyServer.getInstance().getPluginManager().registerListener(plugin, new SettingsChangedListener());
	}

	@EventHandler(priority = -128)
	public void onPlayerSettingsChanged(SettingsChangedEvent event) {
		if (!BotSentryConfig.connectionSpoofCheck) {
			return;
		}
		ProxiedPlayer player = event.getPlayer();
		if (BotSentryAPI.isWhitelisted(player)) {
			BotSentryConfig.settingsSenders.remove(player.getName().toLowerCase());
			return;
		}
		// A name already in the set returns early, so this listener adds each name only once.
		if (BotSentryConfig.settingsSenders.contains(player.getName().toLowerCase())) {
			return;
		}
		BotSentryConfig.settingsSenders.add(player.getName().toLowerCase());
	}

}
