/*
 * Once a second, checks whether anti-bot mode has outlived its configured duration and, if so,
 * turns it off through the API. The static schedule method starts the repeating task with no
 * initial delay.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;

import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public final class BlacklistExpiryTask implements Runnable {

    @Override
    public void run() {
        if (!BotSentryConfig.antiBotEnabled) {
            return;
        }
        // Expiry is reached when the enable time plus the duration is at or before now; e.g.
        // enabled at 1000 with a duration of 60000, the first run at or after 61000 turns it off.
        if ((BotSentryConfig.antiBotEnabledMillis + BotSentryConfig.antiBotDurationMillis) <= System.currentTimeMillis()) {
            BotSentryAPI.disableAntiBot(true);
        }
    }

    public static void schedule(Plugin plugin) {
        ProxyServer.getInstance().getScheduler().schedule(plugin, new BlacklistExpiryTask(), 0, 1, TimeUnit.SECONDS);
    }

    private BlacklistExpiryTask() {
    }
}
