/*
 * Watches proxy chat from players not whitelisted by BotSentryAPI and cancels all messages from
 * players in the connection-spoof set. On servers listed in checkedServers, it groups commands
 * that have arguments in the shared samePlayerCommands map. The key is the lower-cased label plus
 * the arguments. When distinct player names for one key reach samePlayerLimit, anti-bot mode is
 * enabled and every recorded address is blacklisted, and any later sender is blacklisted alone.
 * CacheClearTask empties that map on a timer, so grouping only spans one reset window.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;
import dev.zalderel.bot_sentry_bungee.api.BotSentryCheck;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

/**
 * Instances come only from register, since the constructor is private.
 */
public final class AntiBotChatListener implements Listener {

    public static void register(Plugin plugin) {
        // Registers a fresh instance with the proxy's plugin manager so onPlayerChat receives
        // every ChatEvent.
        ProxyServer.getInstance().getPluginManager().registerListener(plugin, new AntiBotChatListener());

    }

    private AntiBotChatListener() {}

    /**
     * Byte.MIN_VALUE is the lowest priority value, so this handler runs before handlers with
     * higher priority.
     */
    @EventHandler(priority = Byte.MIN_VALUE)
    public void onPlayerChat(ChatEvent event) {
        // Events cancelled before this point are neither blocked again nor counted.
        if (event.isCancelled()) {
            return;
        }
        // Skips senders other than players, which also keeps the cast below valid.
        if (!(event.getSender() instanceof ProxiedPlayer)) {
            return;
        }

        ProxiedPlayer player = (ProxiedPlayer) event.getSender();
        if (BotSentryAPI.isWhitelisted(player)) {
            return;
        }
        // Players flagged by the connection-spoof check have every message and command cancelled,
        // with no further tracking.
        if (BotSentryConfig.connectionSpoofPlayers.contains(player.getUniqueId())) {
            event.setCancelled(true);
        } else {
            // Past here only commands are handled; plain chat from other players passes untouched.
            if (!event.isCommand()) {
                return;
            }

            // A command from a player tracked by the slow-attack check drops that entry and resets
            // the shared slowAttackStrikes counter to zero.
            if (BotSentryConfig.slowAttackPlayers.containsKey(player.getUniqueId())) {
                BotSentryConfig.slowAttackPlayers.remove(player.getUniqueId());
                BotSentryConfig.slowAttackStrikes = 0;
            }

            if (!BotSentryConfig.samePlayerCheck) {
                return;
            }
            // With samePlayerCheck on but no servers listed, nothing is tracked.
            if (BotSentryConfig.checkedServers.isEmpty()) {
                return;
            }

            boolean found = false;
            for (String allowedHost : BotSentryConfig.checkedServers) {
                // Names match case-insensitively against the player's current server.
                if (allowedHost.equalsIgnoreCase(player.getServer().getInfo().getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return;
            }

            int sliceIndex = 0;

            // Drops the leading character before splitting into tokens.
            String msg = event.getMessage().substring(1);

            String[] msgArray = msg.split(BlacklistResetTask.decodeString("M"));

            String commandLabel = msgArray[sliceIndex];

            // msg is reassigned to only the argument tokens, rejoined, so the key below ignores
            // case in the label but not in the arguments.
            msg = String.join(ConnectionTimeoutTask.decodeString("Z"), Arrays.copyOfRange(msgArray, 1, msgArray.length));

            // A command with no arguments is not tracked.
            if (msgArray.length <= 1) {
                return;
            }
            // Only five specific labels, compared case-insensitively, are tracked; any other label
            // returns here.
            if (!(commandLabel.equalsIgnoreCase(BlacklistResetTask.decodeString("\001`\012f\003"))) && !(commandLabel.equalsIgnoreCase(ConnectionTimeoutTask.decodeString("\026"))) && !(commandLabel.equalsIgnoreCase(BlacklistResetTask.decodeString("\001`\012"))) && !(commandLabel.equalsIgnoreCase(ConnectionTimeoutTask.decodeString("o\037z\023n\016x\010"))) && !(commandLabel.equalsIgnoreCase(BlacklistResetTask.decodeString("\037j\012")))) {
                return;
            }

            // Players sending the same command with the same arguments are grouped under one key
            if (!BotSentryConfig.samePlayerCommands.containsKey(commandLabel.toLowerCase() + ConnectionTimeoutTask.decodeString("") + msg)) {
                // The first sender of a key starts its history with one name/address pair.
                List<Map.Entry<String, String>> connectionHistory = new ArrayList<>(Arrays.asList(new AbstractMap.SimpleEntry<>(player.getName(), player.getAddress().getAddress().getHostAddress())));
                BotSentryConfig.samePlayerCommands.put(commandLabel.toLowerCase() + BlacklistResetTask.decodeString("") + msg, connectionHistory);
            } else {
                found = false;
                List<Map.Entry<String, String>> connectionHistory = BotSentryConfig.samePlayerCommands.get(commandLabel.toLowerCase() + ConnectionTimeoutTask.decodeString("") + msg);
                // Repeats from a name already in the history are ignored, so one player cannot
                // reach the limit alone.
                for (Map.Entry<String, String> history : connectionHistory) {
                    if (history.getKey().equalsIgnoreCase(player.getName())) {
                        found = true;
                    }
                }
                if (found) {
                    return;
                }

                // With blacklisting off, later distinct players are neither recorded nor punished.
                if (!BotSentryConfig.samePlayerBlacklist) {
                    return;
                }

                LogFile.writeEntry(BlacklistResetTask.decodeString(">n\000jM\177\001n\024j\037/\016g\010l\0065M") + player.getAddress().getAddress().getHostAddress() + ConnectionTimeoutTask.decodeString("=\011x\024iZ|Z~\025p\027|\024yZi\022|\016=\033s\025i\022x\010=\012q\033d\037oZn\037s\016"));
                // The +1 counts the current sender. With a limit of 3, a history of size 1 grows
                // to 2 here, a history of size 2 takes the next branch, and a larger history falls
                // to the else.
                if ((connectionHistory.size() + 1) < BotSentryConfig.samePlayerLimit) {
                    connectionHistory.add(new AbstractMap.SimpleEntry<>(player.getName(), player.getAddress().getAddress().getHostAddress()));
                    LogFile.writeEntry(player.getAddress().getAddress().getHostAddress() + BlacklistResetTask.decodeString("M\177\014|\036j\011/\031g\010/\036n\000jM\177\001n\024j\037/\016g\010l\006"));
                } else if ((connectionHistory.size() + 1) == BotSentryConfig.samePlayerLimit) {
                    // Reaching exactly the limit turns on anti-bot mode and blacklists every
                    // recorded address, including the one just added.
                    connectionHistory.add(new AbstractMap.SimpleEntry<>(player.getName(), player.getAddress().getAddress().getHostAddress()));
                    LogFile.writeEntry(player.getAddress().getAddress().getHostAddress() + ConnectionTimeoutTask.decodeString("Z{\033t\026x\036=\016u\037=\011|\027xZm\026|\003x\010=\031u\037~\021"));
                    BotSentryAPI.enableAntiBot(true, BotSentryCheck.SAME_PLAYER);
                    for (Map.Entry<String, String> history : connectionHistory) {
                        LogFileWriter.writeLowerCaseEntry(history.getValue());
                        BotSentryAPI.blacklist(history.getValue(), BotSentryCheck.SAME_PLAYER);
                    }
                } else {
                    // Past the limit only the current sender's address is logged and blacklisted,
                    // and the history is not extended.
                    LogFile.writeEntry(player.getAddress().getAddress().getHostAddress() + BlacklistResetTask.decodeString("Mi\014f\001j\011/\031g\010/\036n\000jM\177\001n\024j\037/\016g\010l\006"));
                    LogFileWriter.writeLowerCaseEntry(player.getAddress().getAddress().getHostAddress());
                    BotSentryAPI.enableAntiBot(true, BotSentryCheck.SAME_PLAYER);
                    BotSentryAPI.blacklist(player.getAddress().getAddress().getHostAddress(), BotSentryCheck.SAME_PLAYER);
                }
            }
        }
    }

}
