/*
 * Runs the plug-in through StandIn to check three behaviours. In BOTH blacklisting mode it drives
 * a stub firewall, whose calls land in firewall.log in the plugins folder, and falls back to FILE
 * mode when setup fails. It hides connection lines from the proxy log while the anti-bot is on.
 * With analytics on, it starts cleanly and leaves the bStats config disabled.
 */
package dev.zalderel.bot_sentry_bungee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class FirewallFilterAnalyticsTest {

    /**
     * Resolved to an absolute path, because the proxy runs with the plugins folder as its working
     * directory.
     */
    private static final String FIREWALL = Paths.get("stubs/firewall").toAbsolutePath().toString();

    /**
     * Uses the stub for the first and third setup commands and for the add and remove commands.
     * Only the second setup command varies, so one test can make it flush, fail with an error, or
     * point to a program that does not exist.
     */
    private static StandIn firewallMode(String secondSetupCommand) throws Exception {
        return StandIn.with("blacklisting-mode: BOTH", "firewall-setup-command-1: '" + FIREWALL + " create botsentry hash:ip'",
                "firewall-setup-command-2: '" + secondSetupCommand + "'", "firewall-setup-command-3: '" + FIREWALL + " insert INPUT botsentry DROP'",
                "firewall-add-command: '" + FIREWALL + " add botsentry %address%'", "firewall-remove-command: '" + FIREWALL + " del botsentry %address%'");
    }

    /**
     * Polls up to 50 times, 100 ms apart, which is about 5 s, until the record has at least the
     * given number of lines. It returns an empty string if the file never appears.
     */
    private static String recorded(StandIn standIn, int lines) throws Exception {
        Path record = standIn.plugins.resolve("firewall.log");
        // The commands run at stop may still be writing when the proxy has exited.
        for (int i = 0; i < 50 && (!Files.exists(record) || Files.readAllLines(record).size() < lines); i++) {
            Thread.sleep(100);
        }
        return Files.exists(record) ? new String(Files.readAllBytes(record), StandardCharsets.UTF_8) : "";
    }

    @Test
    void firewallModeRunsSetupAddAndRemoveCommandsAndThePendingOnesAtStop() throws Exception {
        // The 5.5 s pauses separate the runs of pending firewall commands, so the adds of .5 and
        // .6, the removal of .5 and the final add of .7 fall in separate batches. The add of .7 is
        // still pending when the proxy stops, and it runs then.
        StandIn standIn = firewallMode(FIREWALL + " flush botsentry")
                .run("bs bl 127.0.1.5", "bs bl 127.0.1.6", "pause 5500", "bs ubl 127.0.1.5", "pause 5500", "bs bl 127.0.1.7");
        assertTrue(standIn.output.contains("Setting up the firewall...\n"), standIn.output);
        assertTrue(standIn.output.contains("The firewall blacklisting mode is enabled.\n"), standIn.output);
        // The setup commands run one after the other; the two adds of one retry run side by side.
        List<String> calls = Arrays.asList(recorded(standIn, 7).split("\n"));
        assertEquals(Arrays.asList("create botsentry hash:ip", "flush botsentry", "insert INPUT botsentry DROP"), calls.subList(0, 3));
        assertEquals(new HashSet<>(Arrays.asList("add botsentry 127.0.1.5", "add botsentry 127.0.1.6")), new HashSet<>(calls.subList(3, 5)));
        assertEquals(Arrays.asList("del botsentry 127.0.1.5", "add botsentry 127.0.1.7"), calls.subList(5, 7));
    }

    @Test
    void aFailingSetupCommandFallsBackToTheFileMode() throws Exception {
        // The stub writes an error for "destroy", so the plug-in stops after the second setup
        // command and does not run the third, which leaves exactly two recorded calls.
        StandIn erring = firewallMode(FIREWALL + " destroy botsentry").run("bs bl 127.0.1.5");
        assertTrue(erring.output.contains("The second firewall setup command wrote an error.\nFalling back to the FILE blacklisting mode.\n"), erring.output);
        assertEquals("create botsentry hash:ip\ndestroy botsentry\n", recorded(erring, 3));
        // A setup command that cannot start is reported with its RuntimeException, and the plug-in
        // falls back to FILE mode.
        StandIn missing = firewallMode("/no/such/firewall flush").run();
        assertTrue(missing.output.contains("A firewall setup command failed:\njava.lang.RuntimeException: "), missing.output);
        assertTrue(missing.output.contains("Falling back to the FILE blacklisting mode.\n"), missing.output);
    }

    @Test
    void proxyLogLinesAboutConnectionsAreHiddenWhileTheAntiBotIsOn() throws Exception {
        // Each connection gets the next client port from 50000 upward. Lines for .1 and .4 appear
        // because the anti-bot is off when they connect, while the ping, join and quit that happen
        // while it is on are hidden.
        String out = StandIn.with("filter-proxy-log: true", "throttle-time: 0").run("join A 127.0.1.1 lobby", "bs enable",
                "ping 127.0.1.2", "join B 127.0.1.3 lobby", "quit A", "bs disable", "ping 127.0.1.4").output;
        assertTrue(out.contains("[INFO] [/127.0.1.1:50000] <-> InitialHandler has connected\n"), out);
        assertFalse(out.contains("127.0.1.2:50001] <-> InitialHandler has pinged"), out);
        assertFalse(out.contains("127.0.1.3:50002] <-> InitialHandler has connected"), out);
        assertFalse(out.contains("[A] -> UpstreamBridge has disconnected"), out);
        assertTrue(out.contains("[INFO] [/127.0.1.4:50003] <-> InitialHandler has pinged\n"), out);
    }

    @Test
    void analyticsStartTheRelocatedClientWithBStatsKeptOff() throws Exception {
        // Any "Exception" or "Error" in the output fails the test, and the bStats config written
        // by StandIn.with must still read "enabled: false".
        StandIn standIn = StandIn.with("analytics: true").run("bs status");
        assertTrue(standIn.output.contains("Enabled plugin BotSentry version 1.0.0"), standIn.output);
        assertFalse(standIn.output.contains("Exception") || standIn.output.contains("Error"), standIn.output);
        assertEquals("enabled: false\n", new String(Files.readAllBytes(standIn.plugins.resolve("bStats/config.yml")), StandardCharsets.UTF_8));
    }
}
