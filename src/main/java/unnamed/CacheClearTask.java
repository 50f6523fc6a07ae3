/*
 * Empties the shared samePlayerCommands map on a fixed schedule, so AntiBotChatListener groups
 * repeated commands only within each samePlayerResetMillis window.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public final class CacheClearTask implements Runnable {

    public static void schedule(Plugin plugin) {
        // The first delay and the repeat interval both use samePlayerResetMillis as read when this
        // call runs.
        ProxyServer.getInstance().getScheduler().schedule(plugin, new CacheClearTask(), BotSentryConfig.samePlayerResetMillis, BotSentryConfig.samePlayerResetMillis, TimeUnit.MILLISECONDS);
    }

    private CacheClearTask() {}

    @Override
    public void run() {
        BotSentryConfig.samePlayerCommands.clear();
    }

}
