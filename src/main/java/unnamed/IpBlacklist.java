/*
 * Keeps the list of blacklisted IP addresses in memory and in a YAML file in the plugin's data
 * folder. initialize must run first: it copies the bundled default file out of the jar when none
 * exists, then parses it. loadBlacklist fills the in-memory list that every lookup and change
 * reads, and saveConfig writes it back. Adding an address logs it, may queue it for the firewall,
 * kicks online players using it and notifies staff. All state is static and shared.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;
import dev.zalderel.bot_sentry_bungee.api.BotSentryCheck;
import dev.zalderel.bot_sentry_bungee.api.blacklist.BotSentryBlacklistingMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public final class IpBlacklist {

    /**
     * Stays null until loadBlacklist runs; the lookup and change methods need it set.
     */
    public static List<String> blacklistedIps;
    private static File configFile;
    /**
     * Parsed contents of configFile, replaced on each initialize or reload.
     */
    private static Configuration config;

    public static void initialize(Plugin plugin) {
        configFile = new File(plugin.getDataFolder(), LogFileWriter.decode("3F0I:F8Y%\004(G="));
        // An existing file is left as it is and only parsed.
        if (!configFile.exists()) {
            if (!configFile.getParentFile().exists()) {
                if (!configFile.getParentFile().mkdirs()) {
                    throw new RuntimeException(CounterResetTask.decodeString(""));
                }
            }
            // Copy the bundled default file out of the plugin jar
            try (InputStream inputStream = plugin.getClass().getClassLoader().getResourceAsStream(LogFileWriter.decode("3F0I:F8Y%\004(G="))) {
                if (inputStream == null) {
                    throw new RuntimeException(CounterResetTask.decodeString(""));
                }
                Files.copy(inputStream, Paths.get(configFile.toURI()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException exception) {
                throw new RuntimeException(LogFileWriter.decode(""), exception);
            }
        }
        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (Exception exception) {
            throw new RuntimeException(CounterResetTask.decodeString(""), exception);
        }
    }

    /**
     * Rereads the file, replaces the in-memory list with its contents and writes it straight back,
     * so hand edits to the file take effect and in-memory additions not yet saved are lost.
     */
    public static void reload() {
        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (Exception exception) {
            throw new RuntimeException(CounterResetTask.decodeString(""), exception);
        }
        loadBlacklist();
        saveConfig();
    }

    public static void saveConfig() {
        // If the file has been deleted since startup, nothing is written and the file is not
        // recreated.
        if (!configFile.exists()) {
            return;
        }
        // The whole list is stored under one key, replacing the previous value.
        config.set(LogFileWriter.decode("3F0I:F8Y%"), blacklistedIps);
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, configFile);
        } catch (Exception exception) {
            throw new RuntimeException(CounterResetTask.decodeString(""), exception);
        }
    }

    public static void loadBlacklist() {
        // If the file is missing, the in-memory list keeps its current value, which is null if it
        // was never loaded.
        if (!configFile.exists()) {
            return;
        }
        blacklistedIps = config.getStringList(LogFileWriter.decode("3F0I:F8Y%"));
    }

    public static boolean isPlayerBlacklisted(ProxiedPlayer player) {
        // Matches on the textual form returned by getHostAddress, so stored entries must use that
        // same form.
        return blacklistedIps.contains(player.getAddress().getAddress().getHostAddress());
    }

    public static boolean isAddressBlacklisted(String address) {
        return blacklistedIps.contains(address);
    }

    public static void blacklistPlayer(ProxiedPlayer player, BotSentryCheck check) {
        blacklistAddress(player.getAddress().getAddress().getHostAddress(), check);
    }

    public static void blacklistAddress(String address, BotSentryCheck check) {
        // Duplicate adds return here, so the log, the counter and the firewall queue each see an
        // address once.
        if (blacklistedIps.contains(address)) {
            return;
        }
        LogFile.writeEntry(address + CounterResetTask.decodeString("i0(4i%%&*,%.:3,#"));
        // Firewall additions are queued only in BOTH mode; other modes change just the list.
        if (BotSentryConfig.blacklistingMode == BotSentryBlacklistingMode.BOTH) {
            BotSentryConfig.pendingFirewallAdds.add(address);
        }
        BotSentryConfig.newlyBlacklisted++;
        blacklistedIps.add(address);
        // Every online player connecting from this address is disconnected with the kick message,
        // and each one counts as an aborted connection.
        ProxyServer.getInstance().getPlayers().forEach((apiPlayer) -> {
            if (apiPlayer.getAddress().getAddress().getHostAddress().equals(address)) {
                apiPlayer.disconnect(MessageUtil.toComponents(ReservedWords.kickMessage));
                BotSentryAPI.incrementAbortedConnections();
            }
        });
        // Staff notices go out only during anti-bot mode, and then only to players who have the
        // permission, are in the notification list, and only when silent mode is off.
        if (!BotSentryConfig.antiBotEnabled) {
            return;
        }
        for (ProxiedPlayer notifyPlayer : ProxyServer.getInstance().getPlayers()) {
            if (!notifyPlayer.hasPermission(LogFileWriter.decode("3E%Y4D%X(\004?E%C7C2K%C>D\""))) {
                continue;
            }
            if (!BotSentryConfig.notificationPlayers.contains(notifyPlayer.getUniqueId())) {
                continue;
            }
            if (BotSentryConfig.silent) {
                continue;
            }
            // Fills both placeholders: the address, and the name of the check that flagged it.
            Messages.sendActionBar(notifyPlayer, ReservedWords.adminMessage.replace(CounterResetTask.decodeString("b(#-5,4:b"), address).replace(LogFileWriter.decode("tI9O2At"), check.getName()));
        }
    }

    public static void unblacklistAddress(String address) {
        if (!blacklistedIps.contains(address)) {
            return;
        }
        if (BotSentryConfig.blacklistingMode == BotSentryBlacklistingMode.BOTH) {
            BotSentryConfig.pendingFirewallRemoves.add(address);
        }
        // The counter is floored at zero because addresses loaded from the file were never counted
        // on add; e.g. removing one while it is 0 leaves it at 0.
        BotSentryConfig.newlyBlacklisted--;
        if (BotSentryConfig.newlyBlacklisted < 0) {
            BotSentryConfig.newlyBlacklisted = 0;
        }
        blacklistedIps.remove(address);
    }

    public static void clearBlacklist() {
        // Iterates over a copy because unblacklistAddress removes from blacklistedIps, and a list
        // can't be changed while it is being iterated. Each removal still updates the firewall
        // queue and the counter.
        new ArrayList<>(blacklistedIps).forEach(IpBlacklist::unblacklistAddress);
    }

    private IpBlacklist() {
    }
}
