/*
 * Handles a proxy command whose first argument picks an action: showing list sizes, turning the
 * caller's notifications on or off, adding or removing one blacklisted address, paging through the
 * blacklist or whitelist, clearing either list or the logs, switching the anti-bot on or off, and
 * printing info. Each branch checks the sender's permissions first, then the argument count, then
 * reads or changes the shared static collections IpBlacklist.blacklistedIps, Whitelist.ips and
 * BotSentryConfig.notificationPlayers, or calls BotSentryAPI. All replies are ReservedWords
 * templates whose placeholders are filled with String.replace before Messages sends them. Every
 * command name and permission string is passed through CounterResetTask.decodeString where it is
 * used.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;
import dev.zalderel.bot_sentry_bungee.api.BotSentryCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * The constructor is private, so register is the only way an instance is created and attached to a
 * plugin.
 */
public final class BotSentryCommand extends Command {
    private BotSentryCommand() {
        // A null permission means BungeeCord does not gate the command itself, so execute does its
        // own hasPermission checks in each branch; one alias is registered alongside the name.
        super(CounterResetTask.decodeString("%&3:\"'3;>"), null, new String[] {CounterResetTask.decodeString("+4")});
    }
    public static void register(Plugin plugin) {
        ProxyServer.getInstance().getPluginManager().registerCommand(plugin, new BotSentryCommand());
    }
    @Override
    public void execute(CommandSender sender, String[] args) {
        // With no arguments the sender gets the usage text only if it holds the required
        // permission, otherwise the no-permission message.
        if (args.length == 0) {
            if (!sender.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g&-* )"))) {
                Messages.sendMessage(sender, ReservedWords.noPermissionMessage);
                return;
            }
            Messages.sendMessage(sender, ReservedWords.usageMessage);
            return;
        }
        // Subcommand names are compared case-insensitively, and this branch accepts either of two
        // names.
        if (args[0].equalsIgnoreCase(CounterResetTask.decodeString(":3(3<4")) || args[0].equalsIgnoreCase(CounterResetTask.decodeString("4=&=4"))) {
            // Access is granted if the sender holds either of the two permissions, so the second
            // one works as an override for this branch.
            if (!sender.hasPermission(CounterResetTask.decodeString("+(=4,)=50i:3(3<4")) && !sender.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g&-* )"))) {
                Messages.sendMessage(sender, ReservedWords.noPermissionMessage);
                return;
            }
            // Both counts are read fresh for each template line, and any line without the
            // placeholders is sent unchanged.
            for (String messageLine : ReservedWords.statusLines) {
                String toSend = messageLine;
                toSend = toSend.replace(CounterResetTask.decodeString("b++($\"+ 4=\"-b"), String.valueOf(IpBlacklist.blacklistedIps.size()));
                toSend = toSend.replace(CounterResetTask.decodeString("b>/ 3,+ 4=\"-b"), String.valueOf(Whitelist.ips.size()));
                Messages.sendMessage(sender, toSend);
            }
        } else if (args[0].equalsIgnoreCase(CounterResetTask.decodeString(")&3 ! $(3 ('4"))) {
            // This branch stores the sender's UUID, so only a connected player can use it; the
            // console gets the player-only message.
            if (!(sender instanceof ProxiedPlayer)) {
                Messages.sendMessage(sender, ReservedWords.playerOnlyMessage);
                return;
            }
            ProxiedPlayer player = (ProxiedPlayer) sender;
            if (!player.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g)&3 ! $(3 ('4")) && !player.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g&-* )"))) {
                Messages.sendMessage(player, ReservedWords.noPermissionMessage);
                return;
            }
            // Missing or unknown on/off arguments are reported on the action bar rather than in
            // chat.
            if (args.length < 2) {
                Messages.sendActionBar(player, ReservedWords.invalidUsageMessage);
                return;
            }
            if (args[1].equalsIgnoreCase(CounterResetTask.decodeString("&)"))) {
                // The contains check keeps a UUID from being added twice when the command is
                // repeated; the confirmation is sent either way.
                if (!BotSentryConfig.notificationPlayers.contains(player.getUniqueId())) {
                    BotSentryConfig.notificationPlayers.add(player.getUniqueId());
                }
                Messages.sendMessage(player, ReservedWords.addedMessage);
            } else if (args[1].equalsIgnoreCase(CounterResetTask.decodeString("(/!"))) {
                // Removal is done without a membership check, so a player who was never added
                // still gets the removed message.
                BotSentryConfig.notificationPlayers.remove(player.getUniqueId());
                Messages.sendMessage(player, ReservedWords.removedMessage);
            } else {
                Messages.sendActionBar(player, ReservedWords.invalidUsageMessage);
            }
        } else if (args[0].equalsIgnoreCase(CounterResetTask.decodeString("%%&*,%.:3")) || args[0].equalsIgnoreCase(CounterResetTask.decodeString("++"))) {
            if (!sender.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g&-* )"))) {
                Messages.sendMessage(sender, ReservedWords.noPermissionMessage);
                return;
            }
            if (args.length < 2) {
                Messages.sendMessage(sender, ReservedWords.missingAddressMessage);
                return;
            }
            // The address is matched exactly as typed against the stored strings, with no
            // normalisation, and a duplicate stops before the API is called.
            if (IpBlacklist.blacklistedIps.contains(args[1])) {
                Messages.sendMessage(sender, ReservedWords.alreadyBlacklistedMessage);
                return;
            }
            // The entry is recorded with the COMMAND check as its source, and the reply fills the
            // address placeholder with the raw argument.
            BotSentryAPI.blacklist(args[1], BotSentryCheck.COMMAND);
            Messages.sendMessage(sender, ReservedWords.blacklistedMessage.replace(CounterResetTask.decodeString("b(#-5,4:b"), args[1]));
        } else if (args[0].equalsIgnoreCase(CounterResetTask.decodeString("2'%%&*,%.:3")) || args[0].equalsIgnoreCase(CounterResetTask.decodeString("2++"))) {
            if (!sender.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g&-* )"))) {
                Messages.sendMessage(sender, ReservedWords.noPermissionMessage);
                return;
            }
            if (args.length < 2) {
                Messages.sendMessage(sender, ReservedWords.missingIpMessage);
                return;
            }
            // Only an address already in the blacklist is passed to unblacklist, so an unknown one
            // gets the not-blacklisted message instead.
            if (!IpBlacklist.blacklistedIps.contains(args[1])) {
                Messages.sendMessage(sender, ReservedWords.notBlacklistedMessage);
                return;
            }
            BotSentryAPI.unblacklist(args[1]);
            Messages.sendMessage(sender, ReservedWords.unblacklistedMessage.replace(CounterResetTask.decodeString("b(#-5,4:b"), args[1]));
        } else if (args[0].equalsIgnoreCase(CounterResetTask.decodeString("%.:3"))) {
            if (!sender.hasPermission(CounterResetTask.decodeString("+(=4,)=50i%.:3")) && !sender.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g&-* )"))) {
                Messages.sendMessage(sender, ReservedWords.noPermissionMessage);
                return;
            }
            // Listing needs both a list selector in args[1] and a page number in args[2].
            if (args.length < 3) {
                Messages.sendMessage(sender, ReservedWords.invalidPageMessage);
                return;
            }
            if (args[1].equalsIgnoreCase(CounterResetTask.decodeString("%%&*,%.:3")) || args[1].equalsIgnoreCase(CounterResetTask.decodeString("++"))) {
                int page;
                // The collection is copied into a list so entries can be read by position; the
                // order follows the collection's own iteration order.
                List<String> toPrint = new ArrayList<>(IpBlacklist.blacklistedIps);
                try {
                    // A page that is not an integer ends the command with the invalid-number
                    // message.
                    page = Integer.parseInt(args[2]);
                } catch (NumberFormatException ignore) {
                    Messages.sendMessage(sender, ReservedWords.invalidNumberMessage);
                    return;
                }
                // Pages hold ten entries, rounded up: 23 entries give ceil(2.3) = 3 pages.
                int pages = (int) Math.ceil((double) toPrint.size() / (double) 10);
                // An empty list gives 0 pages, so every requested page, including 1, falls through
                // to the page-not-found message.
                if (page >= 1 && page <= pages) {
                    int min = (page - 1) * 10;
                    int max = min + 10;
                    // The last page is clamped to the list size: page 3 of 23 entries gives min 20
                    // and max 30 cut to 23, showing entries 21 to 23.
                    if (max >= toPrint.size()) {
                        max = toPrint.size();
                    }
                    for (String messageLine : ReservedWords.blacklistHeader) {
                        String toSend = messageLine;
                        // Header and footer lines get the total entry count, the requested page
                        // and the page count.
                        toSend = toSend.replace(CounterResetTask.decodeString("b=(=&%b"), String.valueOf(toPrint.size()));
                        toSend = toSend.replace(CounterResetTask.decodeString("l7( ,b"), String.valueOf(page));
                        toSend = toSend.replace(CounterResetTask.decodeString("b9&.\":b"), String.valueOf(pages));
                        Messages.sendMessage(sender, toSend);
                    }
                    // Entries are numbered by their overall index plus one, so numbering continues
                    // across pages, for example page 2 starts at 11.
                    IntStream.range(min, max).boxed().forEach(index -> {
                        String toSend = String.valueOf(index + 1);
                        String entry = toPrint.get(index);
                        Messages.sendMessage(sender, ReservedWords.blacklistEntry.replace(CounterResetTask.decodeString("l7&4 3 ('b"), toSend).replace(CounterResetTask.decodeString("b(#-5,4:b"), entry));
                    });
                    for (String messageLine : ReservedWords.blacklistFooter) {
                        String toSend = messageLine;
                        toSend = toSend.replace(CounterResetTask.decodeString("b=(=&%b"), String.valueOf(toPrint.size()));
                        toSend = toSend.replace(CounterResetTask.decodeString("l7( ,b"), String.valueOf(page));
                        toSend = toSend.replace(CounterResetTask.decodeString("b9&.\":b"), String.valueOf(pages));
                        Messages.sendMessage(sender, toSend);
                    }
                } else {
                    Messages.sendMessage(sender, ReservedWords.blacklistPageNotFoundMessage);
                }
            } else if (args[1].equalsIgnoreCase(CounterResetTask.decodeString("0!.=\"%.:3")) || args[1].equalsIgnoreCase(CounterResetTask.decodeString(">+"))) {
                int page;
                // Same paging as the blacklist branch, applied to a copy of the whitelist.
                List<String> whitelisted = new ArrayList<>(Whitelist.ips);
                try {
                    page = Integer.parseInt(args[2]);
                } catch (NumberFormatException ignore) {
                    Messages.sendMessage(sender, ReservedWords.invalidNumberMessage);
                    return;
                }
                // Same ten-per-page rounding, so 10 entries give exactly 1 page and 11 give 2.
                int pages = (int) Math.ceil((double) whitelisted.size() / (double) 10);
                if (page >= 1 && page <= pages) {
                    int min = (page - 1) * 10;
                    int max = min + 10;
                    // Clamps the end index on the final, partly filled page.
                    if (max >= whitelisted.size()) {
                        max = whitelisted.size();
                    }
                    for (String messageLine : ReservedWords.whitelistHeader) {
                        String toSend = messageLine;
                        toSend = toSend.replace(CounterResetTask.decodeString("b=(=&%b"), String.valueOf(whitelisted.size()));
                        toSend = toSend.replace(CounterResetTask.decodeString("l7( ,b"), String.valueOf(page));
                        toSend = toSend.replace(CounterResetTask.decodeString("b9&.\":b"), String.valueOf(pages));
                        Messages.sendMessage(sender, toSend);
                    }
                    // Each shown whitelist entry is numbered from its overall position plus one.
                    IntStream.range(min, max).boxed().forEach(index -> {
                        String toSend = String.valueOf(index + 1);
                        String entry = whitelisted.get(index);
                        Messages.sendMessage(sender, ReservedWords.whitelistEntry.replace(CounterResetTask.decodeString("l7&4 3 ('b"), toSend).replace(CounterResetTask.decodeString("b(#-5,4:b"), entry));
                    });
                    for (String messageLine : ReservedWords.whitelistFooter) {
                        String toSend = messageLine;
                        toSend = toSend.replace(CounterResetTask.decodeString("b=(=&%b"), String.valueOf(whitelisted.size()));
                        toSend = toSend.replace(CounterResetTask.decodeString("l7( ,b"), String.valueOf(page));
                        toSend = toSend.replace(CounterResetTask.decodeString("b9&.\":b"), String.valueOf(pages));
                        Messages.sendMessage(sender, toSend);
                    }
                } else {
                    Messages.sendMessage(sender, ReservedWords.whitelistPageNotFoundMessage);
                }
            } else {
                Messages.sendMessage(sender, ReservedWords.invalidPageMessage);
            }
        } else if (args[0].equalsIgnoreCase(CounterResetTask.decodeString("$%\"(5"))) {
            if (!sender.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g&-* )"))) {
                Messages.sendMessage(sender, ReservedWords.noPermissionMessage);
                return;
            }
            // The clear action needs a second argument naming what to clear.
            if (args.length < 2) {
                Messages.sendMessage(sender, ReservedWords.missingArgumentMessage);
                return;
            }
            if (args[1].equalsIgnoreCase(CounterResetTask.decodeString("%%&*,%.:3")) || args[1].equalsIgnoreCase(CounterResetTask.decodeString("++"))) {
                // The count is read before unblacklistAll runs, so the message reports how many
                // addresses are removed.
                Messages.sendMessage(sender, ReservedWords.blacklistMessage.replace(CounterResetTask.decodeString("b++($\"+ 4=\"-b"), String.valueOf(IpBlacklist.blacklistedIps.size())));
                BotSentryAPI.unblacklistAll();
            } else if (args[1].equalsIgnoreCase(CounterResetTask.decodeString("0!.=\"%.:3")) || args[1].equalsIgnoreCase(CounterResetTask.decodeString(">+"))) {
                // The message is built before the clear so its count is the number of entries
                // removed, not zero.
                String msg = ReservedWords.clearedMessage.replace(CounterResetTask.decodeString("b>/ 3,+ 4=\"-b"), String.valueOf(Whitelist.ips.size()));
                Messages.sendMessage(sender, msg);
                Whitelist.ips.clear();
            } else if (args[1].equals(CounterResetTask.decodeString("%(.4"))) {
                BotSentryAPI.dropAllLogs();
                Messages.sendMessage(sender, ReservedWords.logsDroppedMessage);
            } else {
                // An unrecognised clear target reuses the missing-argument message.
                Messages.sendMessage(sender, ReservedWords.missingArgumentMessage);
            }
        } else if (args[0].equalsIgnoreCase(CounterResetTask.decodeString(",)(%%\""))) {
            if (!sender.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g&-* )"))) {
                Messages.sendMessage(sender, ReservedWords.noPermissionMessage);
                return;
            }
            // Enabling returns early with a notice when the anti-bot is already on; otherwise it
            // calls the API with false and the CUSTOM check and sends no reply of its own.
            if (BotSentryConfig.antiBotEnabled) {
                Messages.sendMessage(sender, ReservedWords.alreadyEnabledMessage);
                return;
            }
            BotSentryAPI.enableAntiBot(false, BotSentryCheck.CUSTOM);
        } else if (args[0].equalsIgnoreCase(CounterResetTask.decodeString("# 4(%%\""))) {
            if (!sender.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g&-* )"))) {
                Messages.sendMessage(sender, ReservedWords.noPermissionMessage);
                return;
            }
            // Disabling mirrors enabling: a notice if already off, else the API call with false
            // and no reply from this method.
            if (!BotSentryConfig.antiBotEnabled) {
                Messages.sendMessage(sender, ReservedWords.alreadyDisabledMessage);
                return;
            }
            BotSentryAPI.disableAntiBot(false);
        } else if (args[0].equalsIgnoreCase(CounterResetTask.decodeString(" )/("))) {
            if (!sender.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g&-* )"))) {
                Messages.sendMessage(sender, ReservedWords.noPermissionMessage);
                return;
            }
            // Info is only shown to senders holding the same permission used by most branches.
            Messages.sendMessage(sender, ReservedWords.infoMessage);
        } else {
            // Any unrecognised first argument falls back to the usage text behind the same
            // permission check as the no-argument case.
            if (!sender.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g&-* )"))) {
                Messages.sendMessage(sender, ReservedWords.noPermissionMessage);
                return;
            }
            Messages.sendMessage(sender, ReservedWords.usageMessage);
        }
    }
}
