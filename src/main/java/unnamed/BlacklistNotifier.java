/*
 * Acts as a per-second counter of connections. While anti-bot mode is on and silent mode is set,
 * it shows the count gathered since the last run in the action bar of each player who holds the
 * permission and is in the notification list, then zeroes the count. When anti-bot mode is off,
 * the method returns early and leaves the count untouched.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

public final class BlacklistNotifier implements Runnable {

    @Override
    public void run() {
        if (!BotSentryConfig.antiBotEnabled) {
            return;
        }
        // Counts are shown only in silent mode; when not silent, IpBlacklist sends a message for
        // each address instead.
        if (BotSentryConfig.silent) {
            for (ProxiedPlayer notifyPlayer : ProxyServer.getInstance().getPlayers()) {
                if (!notifyPlayer.hasPermission(LogFileWriter.decode("3E%Y4D%X(\004?E%C7C2K%C>D\""))) {
                    continue;
                }
                if (!BotSentryConfig.notificationPlayers.contains(notifyPlayer.getUniqueId())) {
                    continue;
                }
                Messages.sendActionBar(notifyPlayer, ReservedWords.burstMessage.replace(MessageUtil.decodeString("#\037i\022h\031e\010o\023h\017#"), String.valueOf(BotSentryConfig.connectionsPerSecond)));
            }
        }
        // Zeroing here makes each run report only the connections counted since the previous run,
        // about one second's worth.
        BotSentryConfig.connectionsPerSecond = 0;
    }

    public static void schedule(Plugin plugin) {
        ProxyServer.getInstance().getScheduler().schedule(plugin, new BlacklistNotifier(), 0, 1, TimeUnit.SECONDS);
    }

    private BlacklistNotifier() {
    }
}
