/*
 * Runs the plug-in through StandIn with a blacklist file written beforehand and two joins. It
 * checks the output for the start messages, both list counts, the refusal of the blacklisted
 * address and the other player's join. It also checks that the configuration, messages and log
 * files exist and that both lists were written back.
 */
package dev.zalderel.bot_sentry_bungee;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startsWithItsFilesRefusesBlacklistedAndSavesListsAtStop() throws Exception {
        // The first join comes from the one blacklisted address and is expected to be refused; the
        // second address is not listed and is expected to reach lobby.
        StandIn standIn = StandIn.with()
                .write("blacklist.yml", "# before the start\nblacklist:\n- 127.0.1.9\n")
                .run("join Bot 127.0.1.9 lobby", "join Ann 127.0.1.1 lobby");
        assertTrue(standIn.output.contains("Enabled plugin BotSentry version 1.0.0"), standIn.output);
        assertFalse(standIn.output.contains("Exception"), standIn.output);
        assertTrue(standIn.output.contains("Plug-in: BotSentry version 1.0.0"), standIn.output);
        assertTrue(standIn.output.contains("Blacklisted addresses: 1"), standIn.output);
        assertTrue(standIn.output.contains("Whitelisted addresses: 0"), standIn.output);
        assertTrue(standIn.output.contains("[refused Bot] You are blacklisted."), standIn.output);
        assertTrue(standIn.output.contains("[joined Ann] lobby"), standIn.output);
        for (String file : new String[] {"config.yml", "messages.yml", "logs/general.log", "logs/already-connected-bots.log",
                "logs/fast-connection-bots.log", "logs/ping-limit-bots.log", "logs/same-player-bots.log", "logs/strange-player-bots.log"}) {
            assertTrue(Files.exists(standIn.data.resolve(file)), file);
        }
        // Written back at stop: the comment of the file as it was before the start is gone.
        assertTrue(standIn.file("blacklist.yml").startsWith("blacklist:\n- 127.0.1.9"), standIn.file("blacklist.yml"));
        assertTrue(standIn.file("whitelist.yml").startsWith("whitelist: []"), standIn.file("whitelist.yml"));
    }
}
