/*
 * Drives the built plug-in through StandIn, one scenario per check. Each scenario types proxy
 * events (joins, pings, chats, pauses, commands) and then asserts on the printed output and on the
 * log and list files left in the data folder. Every test starts from QUIET, so that only the check
 * under test can react. Timings in the scripts are chosen around the configured windows, so
 * changing a pause or a limit changes which check fires.
 */
package dev.zalderel.bot_sentry_bungee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ChecksTest {

    /** Settings that keep the checks a test does not look at out of its way. */
    private static final String[] QUIET = {"fast-attack-limit: 1000", "fast-connection-limit: 1000", "already-connected-limit: 1000",
        "fast-ping-attack-limit: 1000", "connection-spoof-check: false", "slow-attack-check: false", "same-player-check: false",
        "chain-check-strict-mode: false", "throttle-time: 0", "auto-whitelist-time: 600000"};

    /**
     * The extra settings come after QUIET, and StandIn.with applies them in order to the same
     * config line, so the later one wins. For example, quiet("fast-attack-limit: 4") first writes
     * the limit as 1000 and then as 4.
     */
    private static StandIn quiet(String... settings) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList(QUIET));
        all.addAll(Arrays.asList(settings));
        return StandIn.with(all.toArray(new String[0]));
    }

    /**
     * A line counts only when it has a newline on both sides, so a fragment of a longer line does
     * not match.
     */
    private static void contains(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains("\n" + line + "\n"), line + " in\n" + out);
        }
    }

    @Test
    void blacklistedAddressIsRefusedAtPreLoginLoginAndPostLogin() throws Exception {
        // Each of the three stages is tested. Pre's address comes from blacklist.yml and is
        // refused at pre-login, Login's address is blacklisted while its 1000 ms login is still
        // running, and Post's address is blacklisted after it has joined, so Post is kicked.
        String out = quiet().write("blacklist.yml", "blacklist:\n- 127.0.1.1\n").run("join Pre 127.0.1.1 lobby",
                "login-time 1000", "join Login 127.0.1.2 lobby", "bs blacklist 127.0.1.2", "pause 1500",
                "join Post 127.0.1.3 lobby", "pause 1500", "bs blacklist 127.0.1.3", "pause 1500").output;
        contains(out, "[refused Pre] You are blacklisted.", "[refused Login] You are blacklisted (log-in).",
                "[kick Post] You are blacklisted (post-login).");
    }

    @Test
    void fastAttackEnablesTheAntiBotAndKicksTheBurst() throws Exception {
        // Four joins against a limit of 4 within 2000 ms: the fourth join reaches the limit and
        // turns the anti-bot on. The three players already in are kicked, D is refused, and
        // general.log names the Fast Attack check.
        StandIn standIn = quiet("fast-attack-limit: 4", "fast-attack-time: 2000")
                .run("join A 127.0.1.1 lobby", "join B 127.0.1.2 lobby", "join C 127.0.1.3 lobby", "join D 127.0.1.4 lobby");
        contains(standIn.output, "The anti-bot has been enabled.", "[kick A] Bot attack", "[kick B] Bot attack",
                "[kick C] Bot attack", "[refused D] Bot attack");
        assertTrue(standIn.file("logs/general.log").contains("] The anti-bot was enabled by the Fast Attack check\n"));
    }

    @Test
    void joinsSpreadOverMoreThanTheWindowAreNoAttack() throws Exception {
        // With joins 200 ms apart and a 300 ms window, A (at 0) has left the window by the time C
        // joins (at 400), so the count never reaches 3.
        String out = quiet("fast-attack-limit: 3", "fast-attack-time: 300")
                .run("join A 127.0.1.1 lobby", "pause 200", "join B 127.0.1.2 lobby", "pause 200", "join C 127.0.1.3 lobby").output;
        contains(out, "[joined C] lobby");
        assertFalse(out.contains("anti-bot has been enabled"), out);
    }

    @Test
    void fastConnectionBlacklistsTheAddress() throws Exception {
        // Three joins from one address within 5000 ms reach the limit of 3. The third attempt is
        // refused with the blacklist message, and the regex requires the reason to be the last
        // line of the log.
        StandIn standIn = quiet("fast-connection-limit: 3", "fast-connection-time: 5000")
                .run("join A 127.0.1.1 lobby", "quit A", "join A 127.0.1.1 lobby", "quit A", "join A 127.0.1.1 lobby", "bs status");
        contains(standIn.output, "Blacklisted addresses: 1");
        assertTrue(standIn.output.contains("[refused A] Blacklist:"), standIn.output);
        assertTrue(standIn.file("logs/fast-connection-bots.log").matches("(?s).*\\] 127\\.0\\.1\\.1 joined too many times too fast\n"));
    }

    @Test
    void alreadyConnectedBlacklistsTheAddress() throws Exception {
        // The third player from one address meets a limit of 2. The two players online are kicked
        // and C is refused by the new blacklist entry.
        StandIn standIn = quiet("already-connected-limit: 2")
                .run("join A 127.0.1.1 lobby", "join B 127.0.1.1 lobby", "join C 127.0.1.1 lobby", "bs status");
        contains(standIn.output, "[kick A] You have been kicked by the anti-bot.", "[kick B] You have been kicked by the anti-bot.",
                "Blacklisted addresses: 1");
        assertTrue(standIn.output.contains("[refused C] Blacklist:"), standIn.output);
        assertTrue(standIn.file("logs/already-connected-bots.log").contains("] 127.0.1.1 already had the allowed number of players online\n"));
    }

    @Test
    void strangePlayerBlacklistsAnAddressWithTooManyNames() throws Exception {
        // The anti-bot is on with a 60 s throttle, so the joins are refused by the throttle. Names
        // are still counted per address, and after the third name, C, the address is refused as
        // blacklisted.
        StandIn standIn = quiet("strange-player-limit: 2", "throttle-time: 60000")
                .run("bs enable", "join A 127.0.1.1 lobby", "join B 127.0.1.1 lobby", "join A 127.0.1.1 lobby", "join C 127.0.1.1 lobby");
        assertTrue(standIn.output.contains("[refused B] The server is under attack. Try again in"), standIn.output);
        assertTrue(standIn.output.contains("[refused C] Blacklist:"), standIn.output);
        assertTrue(standIn.file("logs/strange-player-bots.log").contains("] 127.0.1.1 joined under too many names\n"));
    }

    @Test
    void throttleRefusesJoinsWithTheSecondsLeft() throws Exception {
        // About 30 s remain, so the shown value may be 29.x or 30.x, and the decimal mark may be a
        // dot or a comma depending on the locale.
        String out = quiet("throttle-time: 30000").run("bs enable", "join A 127.0.1.1 lobby").output;
        assertTrue(out.matches("(?s).*\\[refused A\\] The server is under attack. Try again in (29|30)[.,]\\d seconds.\n.*"), out);
    }

    @Test
    void pingVerificationLetsInAfterExactlyTheAskedPings() throws Exception {
        // With a range of 3-3, exactly three pings are asked for. The countdown replies show 2,
        // then 1, then permission to join. The join after only two pings is refused again, which
        // gives the two refusals counted below.
        String out = quiet("ping-verification-range: 3-3").run("bs enable", "join A 127.0.1.1 lobby", "ping 127.0.1.1", "ping 127.0.1.1",
                "join A 127.0.1.1 lobby", "ping 127.0.1.1", "ping 127.0.1.1", "ping 127.0.1.1", "join A 127.0.1.1 lobby").output;
        contains(out, "[refused A] Refresh the server list 3 times, then join again.", "[ping 127.0.1.1] Refresh the server list 2 more times to join.",
                "[ping 127.0.1.1] Refresh the server list 1 more times to join.", "[ping 127.0.1.1] You may join now.", "[joined A] lobby");
        // Two pings of three: refused and asked again.
        assertEquals(2, out.split("\\[refused A\\]", -1).length - 1, out);
    }

    @Test
    void pingVerificationAsksForANumberWithinTheRangeWhicheverBoundComesFirst() throws Exception {
        // The bounds are given in reverse order, and each asked count must still fall between
        // them, so it is 4 or 5.
        String out = quiet("ping-verification-range: 5-4").run("bs enable", "join A 127.0.1.1 lobby", "join B 127.0.1.2 lobby",
                "join C 127.0.1.3 lobby").output;
        for (String name : new String[] {"A", "B", "C"}) {
            Matcher matcher = Pattern.compile("\\[refused " + name + "\\] Refresh the server list (\\d+) times").matcher(out);
            assertTrue(matcher.find(), out);
            assertTrue(matcher.group(1).equals("4") || matcher.group(1).equals("5"), out);
        }
    }

    @Test
    void tenAddressesAfterTheSamePingsAreAnAttack() throws Exception {
        // Each of nine addresses is refused, pings twice, and then joins. The tenth address is the
        // one that turns this pattern into an attack, so P1 to P9 are kicked and P10 is refused.
        List<String> lines = new ArrayList<>(Arrays.asList("bs enable"));
        for (int i = 1; i <= 9; i++) {
            lines.addAll(Arrays.asList("join P" + i + " 127.0.2." + i + " lobby", "ping 127.0.2." + i, "ping 127.0.2." + i,
                    "join P" + i + " 127.0.2." + i + " lobby"));
        }
        lines.add("join P10 127.0.2.10 lobby");
        String out = quiet("ping-verification-range: 2-2").run(lines.toArray(new String[0])).output;
        contains(out, "[joined P9] lobby", "[kick P1] Bot attack", "[kick P9] Bot attack");
        assertTrue(out.contains("[refused P10]"), out);
    }

    @Test
    void chainCheckEnablesTheAntiBotInStrictMode() throws Exception {
        // Each address pings and then joins. With strict mode on, the Chain check turns the
        // anti-bot on only after P9 has joined, which the index comparison checks.
        List<String> lines = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            lines.addAll(Arrays.asList("ping 127.0.2." + i, "join P" + i + " 127.0.2." + i + " lobby"));
        }
        StandIn standIn = quiet("chain-check-strict-mode: true").run(lines.toArray(new String[0]));
        contains(standIn.output, "[joined P9] lobby", "The anti-bot has been enabled.");
        assertTrue(standIn.output.indexOf("[joined P9]") < standIn.output.indexOf("The anti-bot has been enabled."), standIn.output);
        assertTrue(standIn.file("logs/general.log").contains("enabled by the Chain check"));
    }

    @Test
    void fastPingAttackEnablesTheAntiBot() throws Exception {
        List<String> lines = new ArrayList<>();
        // Five different addresses ping within 2000 ms and reach the limit of 5, which turns on
        // the Fast Ping Attack check.
        for (int i = 1; i <= 5; i++) {
            lines.add("ping 127.0.2." + i);
        }
        StandIn standIn = quiet("fast-ping-attack-limit: 5", "fast-ping-attack-time: 2000").run(lines.toArray(new String[0]));
        contains(standIn.output, "The anti-bot has been enabled.");
        assertTrue(standIn.file("logs/general.log").contains("enabled by the Fast Ping Attack check"));
    }

    @Test
    void pingLimitBlacklistsAnAddressPingingTooOftenWithinItsSeconds() throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList("bs enable"));
        for (int i = 1; i <= 3; i++) {
            lines.add("ping 127.0.1.1");
        }
        lines.addAll(Arrays.asList("ping 127.0.1.2", "ping 127.0.1.2", "pause 1200", "ping 127.0.1.2", "ping 127.0.1.2", "bs list bl 1"));
        StandIn standIn = quiet("ping-limits: ['3:1', '9:60']").run(lines.toArray(new String[0]));
        contains(standIn.output, "1. 127.0.1.1");
        assertFalse(standIn.output.contains("127.0.1.2\n"), standIn.output);
        assertTrue(standIn.file("logs/ping-limit-bots.log").contains("] 127.0.1.1 pinged 3 times within 1 seconds\n"));
    }

    @Test
    void samePlayerBlacklistsPlayersSendingTheSameCommand() throws Exception {
        StandIn standIn = quiet("same-player-check: true", "same-player-limit: 3")
                .run("join A 127.0.1.1 lobby", "join B 127.0.1.2 lobby", "join C 127.0.1.3 lobby", "join D 127.0.1.4 hub",
                        "chat A /login secret1", "chat B /l secret1", "chat D /login secret1", "chat B /login secret1",
                        "chat C /login secret1", "bs list bl 1");
        contains(standIn.output, "[kick A] You have been kicked by the anti-bot.", "1. 127.0.1.1", "2. 127.0.1.2", "3. 127.0.1.3",
                "The anti-bot has been enabled.");
        assertTrue(standIn.file("logs/same-player-bots.log").contains("] 127.0.1.3 sent the same command with the same arguments as other players\n"));
    }

    @Test
    void samePlayerForgetsTheCommandsAfterItsResetTime() throws Exception {
        // The 1000 ms pause is longer than the 500 ms reset time, so A's command is forgotten
        // before B repeats it and the limit of 2 is never reached.
        String out = quiet("same-player-check: true", "same-player-limit: 2", "same-player-reset-time: 500")
                .run("join A 127.0.1.1 lobby", "join B 127.0.1.2 lobby", "chat A /register pw pw", "pause 1000", "chat B /register pw pw").output;
        assertFalse(out.contains("[kick"), out);
    }

    @Test
    void connectionSpoofKicksSilentClientsAndKeepsTheOthers() throws Exception {
        // Good sends client settings, a brand plugin message and a chat within the 500 ms window.
        // Its first chat is held and later delivered. Bad1 and Bad2 send nothing and are kicked.
        // The spoof limit of 1 is exceeded, which turns the anti-bot on, and the log names Bad2.
        StandIn standIn = quiet("connection-spoof-check: true", "connection-spoof-time: 500", "connection-spoof-limit: 1")
                .run("join Good 127.0.1.1 lobby", "settings Good", "message Good minecraft:brand", "chat Good hello",
                        "join Bad1 127.0.1.2 lobby", "join Bad2 127.0.1.3 lobby", "pause 1500", "chat Good hello");
        contains(standIn.output, "[held Good] hello", "[kick Bad1] You have been kicked by the anti-bot.",
                "[kick Bad2] You have been kicked by the anti-bot.", "The anti-bot has been enabled.", "[chat Good] hello");
        assertFalse(standIn.output.contains("[kick Good]"), standIn.output);
        assertTrue(standIn.file("logs/general.log").contains("] Bad2 failed the connection spoof check\n"));
    }

    @Test
    void slowAttackCountsIdlePlayersThenKicks() throws Exception {
        // Only B and C, who join after the first 2.5 s pause, are expected to be kicked. A, Busy
        // (who sent a command) and Away (on another server) stay, and the anti-bot turns on only
        // after C has joined.
        StandIn standIn = quiet("slow-attack-check: true", "slow-attack-time: 500", "slow-attack-limit: 2")
                .run("join A 127.0.1.1 lobby", "join Busy 127.0.1.4 lobby", "join Away 127.0.1.5 hub", "pause 100", "chat Busy /spawn",
                        "pause 2500", "join B 127.0.1.2 lobby", "join C 127.0.1.3 lobby", "pause 2500");
        contains(standIn.output, "[kick B] You have been kicked by the anti-bot.", "[kick C] You have been kicked by the anti-bot.");
        assertFalse(standIn.output.contains("[kick A]"), standIn.output);
        assertFalse(standIn.output.contains("[kick Busy]") || standIn.output.contains("[kick Away]"), standIn.output);
        assertTrue(standIn.output.indexOf("[joined C]") < standIn.output.indexOf("The anti-bot has been enabled."), standIn.output);
    }

    @Test
    void playerStillConnectedIsWhitelistedAndThenPassesTheChecks() throws Exception {
        // A stays connected for 2.5 s, longer than the 500 ms auto-whitelist time. Its address is
        // then saved to whitelist.yml, which lets B in from the same address despite the anti-bot
        // and the 60 s throttle.
        StandIn standIn = quiet("auto-whitelist-time: 500", "throttle-time: 60000")
                .run("join A 127.0.1.1 lobby", "pause 2500", "bs enable", "join B 127.0.1.1 lobby", "bs status");
        contains(standIn.output, "[joined B] lobby", "Whitelisted addresses: 1");
        assertTrue(standIn.file("whitelist.yml").contains("- 127.0.1.1"));
    }

    @Test
    void notifiedPlayersGetTheTitleAndActionBars() throws Exception {
        // The Admin player holds the notifications permission and turns notifications on, so
        // blacklist events and the per-second connection count reach its action bar. The console
        // count per second shows 1 and then 0. The title accepts 1 or 2 blocked connections,
        // because the count depends on timing.
        String out = quiet("console-blacklisted-count: true").run("join Admin 127.0.1.9 lobby botsentry.notifications",
                "chat Admin /bs notifications on", "bs enable", "bs blacklist 127.0.1.5", "pause 1200", "join A 127.0.1.1 lobby",
                "pause 3300", "join B 127.0.1.2 lobby", "pause 2000").output;
        contains(out, "[action bar to Admin] 127.0.1.5 blacklisted (Command)", "Addresses blacklisted in the last second: 1",
                "Addresses blacklisted in the last second: 0", "[action bar to Admin] 1 connections per second");
        assertTrue(Pattern.compile("\n\\[title to Admin] Bot attack \\| [12] connections blocked\n").matcher(out).find(), out);
    }

    @Test
    void antiBotTurnsOffAfterItsDurationAndDropsTheBlacklistAndLogs() throws Exception {
        // After the 1000 ms duration the anti-bot turns off, and the AFTER_ATTACK modes then drop
        // the blacklist and reset the logs. The disable line is therefore no longer in
        // general.log.
        StandIn standIn = quiet("anti-bot-duration: 1000", "blacklist-dropping-mode: AFTER_ATTACK", "logs-dropping: true",
                "logs-dropping-mode: AFTER_ATTACK").run("bs enable", "bs blacklist 127.0.1.5", "pause 2500", "bs status");
        contains(standIn.output, "The anti-bot has been disabled.", "Blacklist: 1 addresses dropped.", "The logs have been dropped.",
                "Blacklisted addresses: 0");
        assertFalse(standIn.file("logs/general.log").contains("disabled"));
    }

    @Test
    void blacklistAndLogsAreDroppedEveryIntervalInTimeMode() throws Exception {
        // The 62 s pause lets at least one dropping run happen. That run empties the blacklist and
        // resets the logs, which also removes the enable line from general.log.
        StandIn standIn = quiet("blacklist-dropping-interval: 1", "logs-dropping: true", "logs-dropping-interval: 1")
                .run("bs blacklist 127.0.1.5", "bs enable", "pause 62000", "bs status");
        contains(standIn.output, "Blacklist: 1 addresses dropped.", "The logs have been dropped.", "Blacklisted addresses: 0");
        assertFalse(standIn.file("logs/general.log").contains("enabled"));
    }
}
