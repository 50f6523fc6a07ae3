/*
 * While the connection spoof check is on, records the lowercased names of non-whitelisted players
 * who send a plugin message in a shared set, and the disconnect listener removes those names
 * again. Whitelisted senders are taken out of the set instead of being added.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public final class PluginMessageListener implements Listener {

	private PluginMessageListener() {
	}

	public static void register(Plugin plugin) {
		ProxyServer.getInstance().getPluginManager().registerListener(plugin, new PluginMessageListener());
	}

	@EventHandler(priority = -128)
	public void onPlayerPluginMessage(PluginMessageEvent event) {
		if (event.isCancelled()) {
			return;
		}
		if (!BotSentryConfig.connectionSpoofCheck) {
			return;
		}
		if (!(event.getSender() instanceof ProxiedPlayer)) {
			return;
		}
		ProxiedPlayer player = (ProxiedPlayer) event.getSender();
		// Whitelisting clears an earlier record, so a player who is whitelisted after sending
		// keeps no entry.
		if (BotSentryAPI.isWhitelisted(player)) {
			BotSentryConfig.pluginMessageSenders.remove(player.getName().toLowerCase());
			return;
		}
		// A name already present returns early, so this listener adds each name only once.
		if (BotSentryConfig.pluginMessageSenders.contains(player.getName().toLowerCase())) {
			return;
		}
		BotSentryConfig.pluginMessageSenders.add(player.getName().toLowerCase());
	}

}
