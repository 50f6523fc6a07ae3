/*
 * Refuses logins from blacklisted addresses at the proxy before other login handlers act on them.
 * register creates the single listener instance and attaches it to the proxy's plugin manager on
 * behalf of the given plugin.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public final class LoginGuardListener implements Listener {

    public static void register(Plugin plugin) {
        ProxyServer.getInstance().getPluginManager().registerListener(plugin, new LoginGuardListener());
    }

    private LoginGuardListener() {
    }

    /**
     * Priority -128 is the smallest byte value, so this handler runs before any login handler with
     * a higher priority.
     */
    @EventHandler(priority = -128)
    public void onPlayerLogin(LoginEvent event) {
        // Events already cancelled elsewhere are left alone, so the aborted counter only counts
        // refusals made here.
        if (event.isCancelled()) {
            return;
        }
        // The lookup key is the textual IP address without a port, and a match gets the configured
        // kick message after '&' colour codes are translated.
        if (BotSentryAPI.isBlacklisted(event.getConnection().getAddress().getAddress().getHostAddress())) {
            event.setCancelled(true);
            event.setCancelReason(MessageUtil.toComponents(ReservedWords.blacklistedKickMessage));
            BotSentryAPI.incrementAbortedConnections();
        }
    }
}
