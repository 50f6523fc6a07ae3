/*
 * Tracks players as they finish connecting to a backend server. An address not yet whitelisted is
 * recorded with the connect time as a candidate for automatic whitelisting. Whitelisted players,
 * and players who joined a server missing from checkedServers, are then dropped from
 * slowAttackPlayers. Everyone else is put into it with the current time.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public final class ServerConnectListener implements Listener {

    public static void register(Plugin plugin) {
        ProxyServer.getInstance().getPluginManager().registerListener(plugin, new ServerConnectListener());
    }

    private ServerConnectListener() {
    }

    /**
     * -128 is the lowest byte value, so this handler runs ahead of handlers registered with higher
     * priority values.
     */
    @EventHandler(priority = -128)
    public void onPlayerServerConnected(ServerConnectedEvent event) {
        ProxiedPlayer player = event.getPlayer();
        if (!Whitelist.ips.contains(player.getAddress().getAddress().getHostAddress())) {
            // put replaces any earlier timestamp, so a candidate's time is that of its latest
            // server connect.
            Whitelist.autoWhitelistCandidates.put(player.getAddress().getAddress().getHostAddress(), System.currentTimeMillis());
        }
        if (BotSentryAPI.isWhitelisted(player)) {
            BotSentryConfig.slowAttackPlayers.remove(player.getUniqueId());
            return;
        }
        boolean contains = false;
        // Server names compare case-insensitively; e.g. "Lobby" matches "lobby".
        for (String allowedHost : BotSentryConfig.checkedServers) {
            if (!allowedHost.equalsIgnoreCase(event.getServer().getInfo().getName())) {
                continue;
            }
            contains = true;
            break;
        }
        if (!contains) {
            BotSentryConfig.slowAttackPlayers.remove(player.getUniqueId());
            return;
        }
        BotSentryConfig.slowAttackPlayers.put(player.getUniqueId(), System.currentTimeMillis());
    }
}
