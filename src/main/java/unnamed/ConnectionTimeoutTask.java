/*
 * Runs once a second over the shared map of player UUIDs to timestamps in
 * BotSentryConfig.slowAttackPlayers and writes a log line for each entry. Once an entry is at
 * least slowAttackMillis old, the task either enables the slow-attack anti-bot check straight away
 * (when antiBotEnabled is set) or counts a strike and enables it after slowAttackLimit strikes.
 * When the check fires, the matching online player is kicked and counted as an aborted connection,
 * unless their host address is whitelisted. Expired entries are collected during the pass and
 * removed after it.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;
import dev.zalderel.bot_sentry_bungee.api.BotSentryCheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

public final class ConnectionTimeoutTask implements Runnable {
	@Override
	public void run() {
		Collection<UUID> toRemove = new ArrayList<>(BotSentryConfig.slowAttackPlayers.size());
		// Iterates over a copy, so the shared map can change elsewhere while this pass runs;
		// removals wait for the final loop.
		for (Map.Entry<UUID, Long> entry : new HashMap<>(BotSentryConfig.slowAttackPlayers).entrySet()) {
			long timestamp = entry.getValue();
			LogFile.writeEntry(MessageUtil.decodeString("U\020i\013&\035r\010g\037m\\e\024c\037mF&") + entry.getKey() + MessageUtil.decodeString("&\025u\\i\022&\035&\037n\031e\027c\030&\017c\016p\031t\\q\025r\024i\011r\\t\011h\022o\022a\\g\\e\023k\021g\022b"));
			// An entry expires once its stored time plus slowAttackMillis is reached; for example,
			// stored 10000 with slowAttackMillis 5000 expires when the clock reads 15000 or later.
			if (timestamp + BotSentryConfig.slowAttackMillis <= System.currentTimeMillis()) {
				LogFile.writeEntry(entry.getKey() + MessageUtil.decodeString("&\032g\025j\031b\\r\024c\\u\020i\013&\035r\010g\037m\\e\024c\037m"));
				UUID uuid = entry.getKey();
				if (BotSentryConfig.antiBotEnabled) {
					BotSentryAPI.enableAntiBot(true, BotSentryCheck.SLOW_ATTACK);
					ProxiedPlayer player = ProxyServer.getInstance().getPlayer(uuid);
					if (player != null
							&& !BotSentryAPI.isWhitelisted(player.getAddress().getAddress().getHostAddress())) {
						player.disconnect(MessageUtil.toComponents(ReservedWords.kickMessage));
						BotSentryAPI.incrementAbortedConnections();
					}
				} else {
					BotSentryConfig.slowAttackStrikes++;
					// The strike counter is shared by all players and goes back to zero when it
					// fires, so with slowAttackLimit 3 every third expired entry enables the
					// check.
					if (BotSentryConfig.slowAttackStrikes >= BotSentryConfig.slowAttackLimit) {
						BotSentryConfig.slowAttackStrikes = 0;
						BotSentryAPI.enableAntiBot(true, BotSentryCheck.SLOW_ATTACK);
						ProxiedPlayer player = ProxyServer.getInstance().getPlayer(uuid);
						if (player != null && !BotSentryAPI
								.isWhitelisted(player.getAddress().getAddress().getHostAddress())) {
							player.disconnect(MessageUtil.toComponents(ReservedWords.kickMessage));
							BotSentryAPI.incrementAbortedConnections();
						}
					}
				}
				// The entry is dropped whether or not anyone was kicked, so each one is acted on
				// at most once after it expires.
				toRemove.add(uuid);
			} else {
				LogFile.writeEntry(entry.getKey() + MessageUtil.decodeString("\\o\017&\017r\025j\020&\013o\010n\025h\\r\024c\\r\025k\031&\023`\\r\024c\\u\020i\013&\035r\010g\037m\\e\024c\037m"));
			}
		}
		for (UUID input : toRemove) {
			BotSentryConfig.slowAttackPlayers.remove(input);
		}
	}

	public static void scheduleExpiryCheck(Plugin plugin) {
		// No initial delay; the task then repeats every second.
		ProxyServer.getInstance().getScheduler().schedule(plugin, new ConnectionTimeoutTask(), 0L, 1L, TimeUnit.SECONDS);
	}

	private ConnectionTimeoutTask() {
	}

	// Decodes a string XOR-ed with two alternating keys, walking from the last character
	public static String decodeString(String input) {
		char[] out = new char[input.length()];
		for (int i = input.length() - 1; i >= 0; i -= 2) {
			out[i] = (char) (input.charAt(i) ^ ((2 ^ 5) << 4 ^ 5 << 1));
			if (i - 1 < 0) {
				break;
			}
			out[i - 1] = (char) (input.charAt(i - 1) ^ (3 << 3 ^ 5));
		}
		return new String(out);
	}
}
