/*
 * Watches server-list pings at the proxy. The lowest-priority handler runs first. With anti-bot
 * off, it times a shared window of recent pings from all addresses and turns anti-bot on when they
 * arrive too fast. With anti-bot on, it tracks each address's ping count and time span and
 * blacklists addresses that reach a configured count too quickly. Unless it blacklists, it then
 * bumps the per-address ping counter, which the highest-priority handler reads later in the same
 * event to tell a listed address how many more pings it needs.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;
import dev.zalderel.bot_sentry_bungee.api.BotSentryCheck;

import java.util.AbstractMap;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public final class PingGuardListener implements Listener {

    private PingGuardListener() {
    }

    public static void register(Plugin plugin) {
        ProxyServer.getInstance().getPluginManager().registerListener(plugin, new PingGuardListener());
    }

    /**
     * Priority 127 is the top byte value, so this runs after other ping handlers and its
     * description is the one left in the response.
     */
    @EventHandler(priority = 127)
    public void onPlayerProxyPingHighest(ProxyPingEvent event) {
        PendingConnection connection = event.getConnection();
        if (!BotSentryConfig.antiBotEnabled) {
            return;
        }
        if (!BotSentryConfig.pingVerificationDescription) {
            return;
        }
        if (BotSentryAPI.isWhitelisted(connection.getAddress().getAddress().getHostAddress())) {
            return;
        }
        // Only addresses with an entry in requiredPings get a progress description, and all others
        // keep the response unchanged.
        if (!BotSentryConfig.requiredPings.containsKey(connection.getAddress().getAddress().getHostAddress())) {
            return;
        }
        ServerPing response = event.getResponse();
        int connections = BotSentryConfig.requiredPings.get(connection.getAddress().getAddress().getHostAddress());
        int pings = BotSentryConfig.pingCounts.getOrDefault(connection.getAddress().getAddress().getHostAddress(), 0);
        // pingCounts already includes the current ping because the lowest-priority handler
        // increments it first. With 3 required on the third ping, remaining is 0 and the done text
        // is shown, while on the first ping it is 2 and replaces the decoded placeholder.
        int remaining = connections - pings;
        if (remaining <= 0) {
            response.setDescriptionComponent(new TextComponent(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', BotSentryConfig.pingVerificationDoneText))));
        } else {
            response.setDescriptionComponent(new TextComponent(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', BotSentryConfig.pingVerificationText.replace(CounterResetTask.decodeString("b9.' :b"), String.valueOf(remaining))))));
        }
        event.setResponse(response);
    }

    /**
     * Priority -128 makes this run before the description handler for the same ping.
     */
    @EventHandler(priority = -128)
    public void onPlayerProxyPingLowest(ProxyPingEvent event) {
        PendingConnection connection = event.getConnection();
        String address = connection.getAddress().getAddress().getHostAddress();
        if (BotSentryAPI.isWhitelisted(address)) {
            return;
        }
        if (!BotSentryConfig.antiBotEnabled) {
            // The list is shared by all addresses, so this measures a burst of pings across many
            // sources, not from one address.
            BotSentryConfig.fastPingAttackPings.add(new AbstractMap.SimpleEntry<>(address, System.currentTimeMillis()));
            if (BotSentryConfig.fastPingAttackPings.size() >= BotSentryConfig.fastPingAttackLimit) {
                // Sum of the intervals between the most recent pings
                long millis = 0;
                // The loop body is empty because the update clause adds each gap between
                // consecutive entries among the last fastPingAttackLimit pings. That sum
                // telescopes to newest minus oldest: pings at 1000, 1200 and 1500 ms with a limit
                // of 3 give 300 + 200 = 500.
                for (int index = 1; index <= BotSentryConfig.fastPingAttackLimit - 1; millis += BotSentryConfig.fastPingAttackPings.get(BotSentryConfig.fastPingAttackPings.size() - index).getValue() - BotSentryConfig.fastPingAttackPings.get(BotSentryConfig.fastPingAttackPings.size() - index - 1).getValue(), index++) {
                }
                // Clearing makes each check use a fresh window, so the next check waits for
                // another full set of pings.
                BotSentryConfig.fastPingAttackPings.clear();
                LogFile.writeEntry(BlacklistResetTask.decodeString("I\014|\031/\035f\003hMn\031{\014l\006/\016g\010l\0065M") + connection.getAddress().getAddress().getHostAddress() + CounterResetTask.decodeString("i$&*9+,3,#i&i4,5 \":g&!i7 ).4"));
                // A window no longer than fastPingAttackMillis turns anti-bot on, and otherwise
                // only a log line is written.
                if (millis <= BotSentryConfig.fastPingAttackMillis) {
                    LogFile.writeEntry(connection.getAddress().getAddress().getHostAddress() + BlacklistResetTask.decodeString("/\013n\004c\010kM{\005jMi\014|\031/\035f\003hMn\031{\014l\006/\016g\010l\006"));
                    BotSentryAPI.enableAntiBot(true, BotSentryCheck.FAST_PING_ATTACK);
                } else {
                    LogFile.writeEntry(connection.getAddress().getAddress().getHostAddress() + CounterResetTask.decodeString("i7(4:\"-g=/,g/&:3i7 ).g(3=&*,i$!\"*,"));
                }
            }
        } else {
            if (!BotSentryAPI.isWhitelisted(connection.getAddress().getAddress().getHostAddress())) {
                // The record holds the ping count, the time of the first ping and the time of the
                // latest ping, and a new address starts at count 0 with both times set to now.
                Triple<Integer, Long, Long> pair = new Triple<>(0, System.currentTimeMillis(), 0L);
                if (BotSentryConfig.pingLimitRecords.containsKey(connection.getAddress().getAddress().getHostAddress())) {
                    pair = BotSentryConfig.pingLimitRecords.get(connection.getAddress().getAddress().getHostAddress());
                }
                pair.setFirst(pair.getFirst() + 1);
                pair.setThird(System.currentTimeMillis());

                // The check runs only when the new count exactly matches a key in pingLimits, so
                // counts between keys just update the record.
                if (BotSentryConfig.pingLimits.containsKey(pair.getFirst())) {
                    LogFile.writeEntry(BlacklistResetTask.decodeString("_\004a\012/\001f\000f\031/\016g\010l\0065M") + connection.getAddress().getAddress().getHostAddress() + CounterResetTask.decodeString("g;\"($!\"-g(g9.' i$&2'3i(/g=/,g%.$.=4"));
                    // The limit is in seconds, and casting to long before multiplying avoids int
                    // overflow. For example, a limit of 5 allows 5000 ms from the first ping to
                    // this one.
                    if (pair.getThird() - pair.getSecond() <= (long) BotSentryConfig.pingLimits.get(pair.getFirst()) * 1000) {
                        LogFile.writeEntry(connection.getAddress().getAddress().getHostAddress() + BlacklistResetTask.decodeString("/\013n\004c\010kM{\005jM\177\004a\012/\001f\000f\031/\016g\010l\006"));
                        // Reaching the count within the limit logs the details, enables anti-bot
                        // and blacklists the address, then returns so this ping is not added to
                        // pingCounts.
                        LogFileManager.appendLogEntry(connection.getAddress().getAddress().getHostAddress(), pair.getFirst(), BotSentryConfig.pingLimits.get(pair.getFirst()));
                        BotSentryAPI.enableAntiBot(true, BotSentryCheck.PING_LIMIT);
                        BotSentryAPI.blacklist(connection.getAddress().getAddress().getHostAddress(), BotSentryCheck.PING_LIMIT);
                        return;
                    } else {
                        LogFile.writeEntry(connection.getAddress().getAddress().getHostAddress() + CounterResetTask.decodeString("i7(4:\"-g=/,g9.' i+ * 3i$!\"*,"));
                        // The count was reached too slowly, so the record is kept with its
                        // first-ping time unchanged and counting goes on.
                        BotSentryConfig.pingLimitRecords.put(connection.getAddress().getAddress().getHostAddress(), pair);
                    }
                } else {
                    BotSentryConfig.pingLimitRecords.put(connection.getAddress().getAddress().getHostAddress(), pair);
                }
            }
        }
        // Counts every ping that got this far, whether anti-bot was on or off, for the description
        // handler to read.
        BotSentryConfig.pingCounts.put(connection.getAddress().getAddress().getHostAddress(), BotSentryConfig.pingCounts.getOrDefault(connection.getAddress().getAddress().getHostAddress(), 0) + 1);
    }
}
