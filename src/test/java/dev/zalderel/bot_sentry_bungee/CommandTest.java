/*
 * Checks the /botsentry command's replies, errors and usage lines, typed from the console and by
 * players, through StandIn. It also checks the files the commands change. Most assertions compare
 * long runs of consecutive output, so the order and wording of replies matter.
 */
package dev.zalderel.bot_sentry_bungee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class CommandTest {

    private static final String ADMIN = "join Admin 127.0.1.2 lobby botsentry.notifications,botsentry.admin";

    @Test
    void blacklistsListsAndUnblacklistsWithTheirErrors() throws Exception {
        // Covers, in order: the "botsentry bl" alias, a duplicate address, a missing argument,
        // page 1 of the list, a page that does not exist, a page that is not a number, and the
        // removal of an address. After the removal, blacklist.yml must hold only 127.0.1.6.
        StandIn standIn = StandIn.with().run("bs blacklist 127.0.1.5", "botsentry bl 127.0.1.6", "bs blacklist 127.0.1.6",
                "bs blacklist", "bs list bl 1", "bs list blacklist 2", "bs list bl one", "bs ubl 127.0.1.5", "bs status");
        String out = standIn.output;
        assertTrue(out.contains("127.0.1.5 has been blacklisted.\n127.0.1.6 has been blacklisted.\n"
                + "That address is already blacklisted.\nUsage: /botsentry blacklist <address>\n"
                + "Blacklist: 2 addresses, page 1 of 1\n1. 127.0.1.5\n2. 127.0.1.6\nEnd of page 1 of 1\n"
                + "That page of the blacklist does not exist.\nThe page must be a number.\n"
                + "127.0.1.5 has been removed from the blacklist.\nBlacklisted addresses: 1\nWhitelisted addresses: 0\n"), out);
        assertEquals("blacklist:\n- 127.0.1.6\n", standIn.file("blacklist.yml"));
    }

    @Test
    void unblacklistOfAnAddressNotBlacklistedAndTheEmptyWhitelistList() throws Exception {
        // Covers removing an address that is not listed, an empty whitelist that has no page 1, a
        // list command with no arguments and a clear command with no arguments.
        String out = StandIn.with().run("bs unblacklist 127.0.1.5", "bs unblacklist", "bs list wl 1", "bs list", "bs clear").output;
        assertTrue(out.contains("That address is not blacklisted.\nUsage: /botsentry unblacklist <address>\n"
                + "That page of the whitelist does not exist.\nUsage: /botsentry list <blacklist|whitelist> <page>\n"
                + "Usage: /botsentry clear <blacklist|whitelist|logs>\n"), out);
    }

    @Test
    void notificationsNeedAPlayerWithThePermission() throws Exception {
        // The console is refused because it is not a player, and Joe is refused because Joe lacks
        // the permission. Admin, who gives no on or off, gets the usage line on its action bar.
        String out = StandIn.with("connection-spoof-check: false").run(ADMIN, "join Joe 127.0.1.3 lobby",
                "bs notifications on", "chat Joe /bs notifications on", "chat Joe /bs status", "chat Admin /bs notifications",
                "chat Admin /bs notifications on", "bs blacklist 127.0.1.9").output;
        assertTrue(out.contains("Only players can do that.\n[to Joe] You do not have permission to do that.\n"
                + "[to Joe] You do not have permission to do that.\n"
                + "[action bar to Admin] Usage: /botsentry notifications <on|off>\n[to Admin] Attack notifications turned on.\n"), out);
    }

    @Test
    void enableAndDisableTellTheConsoleTheLogAndThePlayers() throws Exception {
        // While notifications are on, Admin gets the state change on the action bar and Mod gets a
        // chat message. Admin gets a chat message once its notifications are off. Repeated enable
        // and disable commands answer "already". general.log stamps each line with a date and
        // time, and an enable done by command is logged as the Custom check.
        StandIn standIn = StandIn.with("connection-spoof-check: false").run(ADMIN, "join Mod 127.0.1.4 lobby botsentry.notifications",
                "chat Admin /bs notifications on", "bs enable", "bs enable", "bs disable", "bs disable",
                "chat Admin /bs notifications off", "bs enable");
        String out = standIn.output;
        assertTrue(out.contains("The anti-bot has been enabled.\n[action bar to Admin] The anti-bot has been enabled.\n"
                + "[to Mod] The anti-bot has been enabled.\nThe anti-bot is already enabled.\n"
                + "The anti-bot has been disabled.\n[action bar to Admin] The anti-bot has been disabled.\n"
                + "[to Mod] The anti-bot has been disabled.\nThe anti-bot is already disabled.\n"
                + "[to Admin] Attack notifications turned off.\nThe anti-bot has been enabled.\n[to Admin] The anti-bot has been enabled.\n"), out);
        String log = standIn.file("logs/general.log");
        assertTrue(log.matches("(?s).*\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] The anti-bot was enabled by the Custom check\n"
                + ".*] The anti-bot was disabled\n.*"), log);
    }

    @Test
    void clearEmptiesTheListsAndTheLogs() throws Exception {
        // Covers listing and clearing both lists, resetting the logs, and the replies to "info", a
        // bare "bs" and an unknown subcommand, the last of which must be the final output before
        // the proxy stops.
        StandIn standIn = StandIn.with().write("whitelist.yml", "whitelist:\n- 127.0.1.7\n")
                .run("bs list wl 1", "bs bl 127.0.1.5", "bs enable", "bs clear bl", "bs clear wl", "bs clear logs", "bs status", "bs info", "bs", "bs what");
        String out = standIn.output;
        assertTrue(out.contains("Whitelist: 1 addresses, page 1 of 1\n1. 127.0.1.7\nEnd of page 1 of 1\n"), out);
        assertTrue(out.contains("Blacklist: 1 addresses dropped.\nThe whitelist has been cleared (1 addresses).\n"
                + "The logs have been dropped.\nBlacklisted addresses: 0\nWhitelisted addresses: 0\n"
                + "BotSentry: an anti-bot for BungeeCord proxies.\nUsage: /botsentry"), out);
        assertTrue(out.endsWith("Usage: /botsentry <status|notifications <on|off>|blacklist <address>|unblacklist <address>|list <blacklist|whitelist> <page>|clear <blacklist|whitelist|logs>|enable|disable|info>\nStand-in proxy stopped\n"), out);
        // Clearing the logs must leave each log equal byte for byte to its bundled resource copy.
        for (String log : new String[] {"general", "already-connected-bots", "fast-connection-bots", "ping-limit-bots", "same-player-bots", "strange-player-bots"}) {
            assertEquals(new String(Files.readAllBytes(Paths.get("src/main/resources/" + log + ".log")), StandardCharsets.UTF_8),
                    standIn.file("logs/" + log + ".log"), log);
        }
        assertFalse(standIn.file("whitelist.yml").contains("127.0.1.7"));
    }
}
