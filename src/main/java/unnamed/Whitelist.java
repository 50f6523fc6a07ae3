/*
 * Keeps the whitelisted addresses in a YAML file in the plugin data folder and in the static ips
 * list read from it. init must run first: it copies the bundled default file when none exists and
 * loads it, and reload or refreshList then fills ips. Checks compare a player's textual host
 * address against the list. whitelistIp appends to the in-memory list, logs the addition, records
 * the address as a dropped candidate and alerts subscribed players, but the file changes only when
 * saveList runs.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public final class Whitelist {

	private static Configuration config;

	/**
	 * Raw list filled from the config by refreshList; it stays null until then, so the checks and
	 * whitelistIp need that call first.
	 */
	public static List ips;
	public static final Map autoWhitelistCandidates = new HashMap(100, 0.85f);
	/**
	 * Every address added through whitelistIp is also recorded here.
	 */
	public static final Set<String> droppedCandidates = new HashSet<>(100, 0.85f);

	private static File configFile;

	/**
	 * Order matters: refreshList reads the freshly loaded config, then saveList writes that same
	 * list back to the file.
	 */
	public static void reload() {
		try {
			Whitelist.config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(Whitelist.configFile);
		} catch (Exception ex) {
			throw new RuntimeException(CounterResetTask.decodeString(""), ex);
		}
		Whitelist.refreshList();
		Whitelist.saveList();
	}

	public static void init(Plugin plugin) {
		Whitelist.configFile = new File(plugin.getDataFolder(), CounterResetTask.decodeString("0!.=\"%.:3g>$+"));
		// A missing file is recreated from the bundled resource of the same name, and an existing
		// file is left as it is.
		if (!Whitelist.configFile.exists()) {
			if (!Whitelist.configFile.getParentFile().exists() && !Whitelist.configFile.getParentFile().mkdirs()) {
				throw new RuntimeException(ConnectionTimeoutTask.decodeString(""));
			}
			try (final InputStream inputStream = plugin.getClass().getClassLoader().getResourceAsStream(CounterResetTask.decodeString("0!.=\"%.:3g>$+"))) {
				if (inputStream == null) {
					throw new RuntimeException(ConnectionTimeoutTask.decodeString(""));
				}
				Files.copy(inputStream, Paths.get(Whitelist.configFile.toURI()), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException ex) {
				throw new RuntimeException(CounterResetTask.decodeString(""), ex);
			}
		}
		try {
			Whitelist.config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(Whitelist.configFile);
		} catch (Exception ex) {
			throw new RuntimeException(ConnectionTimeoutTask.decodeString(""), ex);
		}
	}

	public static void refreshList() {
		// If the file has been deleted since init, the in-memory list keeps its previous contents.
		if (!Whitelist.configFile.exists()) {
			return;
		}
		Whitelist.ips = Whitelist.config.getStringList(CounterResetTask.decodeString("0!.=\"%.:3"));
	}

	public static void saveList() {
		if (!Whitelist.configFile.exists()) {
			return;
		}
		// Writes the in-memory list under the same key it was read from, replacing the list stored
		// in the file.
		Whitelist.config.set(CounterResetTask.decodeString("0!.=\"%.:3"), Whitelist.ips);
		try {
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(Whitelist.config, Whitelist.configFile);
		} catch (Exception ex) {
			throw new RuntimeException(ConnectionTimeoutTask.decodeString(""), ex);
		}
	}

	public static boolean isWhitelisted(String ipAddress) {
		return Whitelist.ips.contains(ipAddress);
	}

	public static boolean isWhitelisted(ProxiedPlayer player) {
		// Matches the exact textual form that getHostAddress produces, so an entry written in any
		// other form for the same address does not match.
		return Whitelist.ips.contains(player.getAddress().getAddress().getHostAddress());
	}

	public static void whitelist(ProxiedPlayer player) {
		Whitelist.whitelistIp(player.getAddress().getAddress().getHostAddress());
	}

	public static void whitelistIp(String ipAddress) {
		// A duplicate returns early, with no log entry, no candidate record and no alert.
		if (Whitelist.ips.contains(ipAddress)) {
			return;
		}
		LogFile.writeEntry(ipAddress + ConnectionTimeoutTask.decodeString("=\015|\011=\015u\023i\037q\023n\016x\036"));
		// Only the in-memory list changes here; saveList must be called to persist the addition.
		Whitelist.ips.add(ipAddress);
		Whitelist.droppedCandidates.add(ipAddress);
		// Alerts go out only while anti-bot mode is on, only to players who have the permission
		// and are in the notification set, and never in silent mode.
		if (BotSentryConfig.antiBotEnabled) {
			for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
				if (!player.hasPermission(CounterResetTask.decodeString("%&3:\"'3;>g)&3 ! $(3 ('4"))) {
					continue;
				}
				if (!BotSentryConfig.notificationPlayers.contains(player.getUniqueId())) {
					continue;
				}
				if (!BotSentryConfig.silent) {
					Messages.sendActionBar(player, ReservedWords.whitelistedMessage.replace(ConnectionTimeoutTask.decodeString("_|\036y\010x\011n_"), ipAddress));
				}
			}
		}
	}

	private Whitelist() {
	}
}
