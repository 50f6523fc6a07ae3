/*
 * Parses a configuration value, ignoring case, into a logs dropping mode.
 */
package dev.zalderel.bot_sentry_bungee.api.logs;

public enum BotSentryLogsDroppingMode {
	TIME, AFTER_ATTACK;

	public static BotSentryLogsDroppingMode get(String value) {
		return valueOf(value.toUpperCase());
	}
}
