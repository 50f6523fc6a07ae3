/*
 * On disconnect, removes every entry the shared anti-bot state holds for the leaving player, keyed
 * by host address string, by unique id or by lowercased name. Priority -128 is the smallest byte
 * value, so this handler runs before handlers of higher priority.
 */
package unnamed;

import java.util.Map;
import java.util.function.Predicate;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public final class PlayerDisconnectListener implements Listener {

	private PlayerDisconnectListener() {
	}

	@EventHandler(priority = -128)
	public void onPlayerDisconnect(PlayerDisconnectEvent event) {
		ProxiedPlayer player = event.getPlayer();
		// These maps match only entries keyed by the same host address string form.
		Whitelist.autoWhitelistCandidates.remove(player.getAddress().getAddress().getHostAddress());
		BotSentryConfig.pingCounts.remove(player.getAddress().getAddress().getHostAddress());
		// Entries are pairs whose key is a pending connection, and every entry whose unique id
		// equals the player's is dropped, which scans the whole collection.
		BotSentryConfig.fastAttackConnections.removeIf((Predicate<Map.Entry>) connectionPair -> player.getUniqueId().equals(((PendingConnection) connectionPair.getKey()).getUniqueId()));
		BotSentryConfig.slowAttackPlayers.remove(player.getUniqueId());
		// Name-keyed sets use the lowercased name, which is the form the plugin message and
		// settings listeners add.
		BotSentryConfig.pluginMessageSenders.remove(player.getName().toLowerCase());
		BotSentryConfig.settingsSenders.remove(player.getName().toLowerCase());
	}

	public static void register(Plugin plugin) {
		ProxyServer.getInstance().getPluginManager().registerListener(plugin, new PlayerDisconnectListener());
	}

}
