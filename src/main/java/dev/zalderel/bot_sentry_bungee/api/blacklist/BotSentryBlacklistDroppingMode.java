/*
 * Parses a configuration value, ignoring case, into a blacklist dropping mode.
 */
package dev.zalderel.bot_sentry_bungee.api.blacklist;

public enum BotSentryBlacklistDroppingMode {
	TIME, AFTER_ATTACK;

	public static BotSentryBlacklistDroppingMode get(String value) {
		return valueOf(value.toUpperCase());
	}
}
