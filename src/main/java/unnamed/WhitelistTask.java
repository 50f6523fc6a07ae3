package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

// Once an address's timeout has passed, whitelists it if a player is still connected from it; otherwise forgets it.
public final class WhitelistTask implements Runnable {

    public static void schedule(Plugin plugin) {
        // Runs immediately, then every second.
        ProxyServer.getInstance().getScheduler().schedule(plugin, new WhitelistTask(), 0L, 1L, TimeUnit.SECONDS);
    }

    private WhitelistTask() {}

    @Override
    public void run() {
        Iterator<Map.Entry<String, Long>> iterator = Whitelist.autoWhitelistCandidates.entrySet().iterator();
        label: while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            String ip = entry.getKey();
            // An entry is due once its stored time plus autoWhitelistMillis is reached, e.g. stored
            // at 1000 with a 5000 timeout, it is due from 6000.
            if (entry.getValue() + BotSentryConfig.autoWhitelistMillis <= System.currentTimeMillis()) {
                boolean found = false;
                for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
                    if (player.getAddress().getAddress().getHostAddress().equals(ip)) {
                        found = true;
                        BotSentryAPI.whitelist(ip);
                        // Jumps to the next address on the first match, so a matched address is
                        // never queued in droppedCandidates.
                        continue label;
                    }
                }
                if (!found) {
                    Whitelist.droppedCandidates.add(ip);
                }
            }
        }
        // Removal waits until iteration ends; clearing droppedCandidates lets each run start empty.
        if (!Whitelist.droppedCandidates.isEmpty()) {
            for (String ip : Whitelist.droppedCandidates) {
                Whitelist.autoWhitelistCandidates.remove(ip);
            }
            Whitelist.droppedCandidates.clear();
        }
    }
}
