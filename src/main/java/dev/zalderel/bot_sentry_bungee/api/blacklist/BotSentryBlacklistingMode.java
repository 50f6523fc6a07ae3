/*
 * Parses a configuration value, ignoring case, into a blacklisting mode.
 */
package dev.zalderel.bot_sentry_bungee.api.blacklist;

public enum BotSentryBlacklistingMode {
	FILE, BOTH;

	public static BotSentryBlacklistingMode get(String value) {
		return valueOf(value.toUpperCase());
	}
}
