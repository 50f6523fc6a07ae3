/*
 * Static facade that outside code uses to query and change anti-bot state. Each call is forwarded
 * to the plugin instance or to the blacklist, whitelist and log-file classes, or reads or bumps a
 * shared field on BotSentryConfig. Every method is static synchronized, so calls made through this
 * class are serialized on the class object. Other classes, such as the scheduled tasks, read those
 * same fields directly without taking this lock.
 */
package dev.zalderel.bot_sentry_bungee.api;

import dev.zalderel.bot_sentry_bungee.BotSentryBungeePlugin;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginDescription;

import unnamed.BotSentryConfig;
import unnamed.CounterResetTask;
import unnamed.FileLogger;
import unnamed.IpBlacklist;
import unnamed.LogFile;
import unnamed.LogFile2;
import unnamed.LogFileManager;
import unnamed.LogFileManager2;
import unnamed.LogFileWriter;
import unnamed.Whitelist;

@SuppressWarnings("WeakerAccess")
public final class BotSentryAPI {

	/**
	 * Reads the shared flag directly; the lock only orders this read against other calls made
	 * through this class.
	 */
	public static synchronized boolean isAntiBotEnabled() {
		return BotSentryConfig.antiBotEnabled;
	}

	/**
	 * The automatic flag and the check are passed through unchanged; the plugin instance decides
	 * what they affect.
	 */
	public static synchronized void enableAntiBot(boolean automatic, BotSentryCheck check) {
		BotSentryBungeePlugin.getInstance().enableAntiBot(automatic, check);
	}

	public static synchronized void disableAntiBot(boolean automatic) {
		BotSentryBungeePlugin.getInstance().disableAntiBot(automatic);
	}

	/**
	 * Bumps the count that AttackNotifyTask fills into its title every five seconds while anti-bot
	 * mode is on.
	 */
	public static synchronized void incrementAbortedConnections() {
		BotSentryConfig.abortedConnections++;
	}

	public static synchronized boolean isBlacklisted(String ip) {
		return IpBlacklist.isAddressBlacklisted(ip);
	}

	/**
	 * Player overload of the string check; the lookup is done by IpBlacklist.
	 */
	public static synchronized boolean isBlacklisted(ProxiedPlayer player) {
		return IpBlacklist.isPlayerBlacklisted(player);
	}

	public static synchronized void blacklist(String ip, BotSentryCheck check) {
		IpBlacklist.blacklistAddress(ip, check);
	}

	public static synchronized void blacklist(ProxiedPlayer player, BotSentryCheck check) {
		IpBlacklist.blacklistPlayer(player, check);
	}

	public static synchronized void unblacklist(String ip) {
		IpBlacklist.unblacklistAddress(ip);
	}

	public static synchronized void unblacklistAll() {
		IpBlacklist.clearBlacklist();
	}

	public static synchronized boolean isWhitelisted(String ip) {
		return Whitelist.isWhitelisted(ip);
	}

	public static synchronized boolean isWhitelisted(ProxiedPlayer player) {
		return Whitelist.isWhitelisted(player);
	}

	public static synchronized void whitelist(String ip) {
		Whitelist.whitelistIp(ip);
	}

	public static synchronized void whitelist(ProxiedPlayer player) {
		Whitelist.whitelist(player);
	}

	/**
	 * Runs the six per-category log resets in a fixed sequence, each through a different log
	 * class, so an exception thrown by one skips the resets after it.
	 */
	public static synchronized void dropAllLogs() {
		BotSentryAPI.dropAlreadyConnectedBotsLogs();
		BotSentryAPI.dropFastConnectionBotsLogs();
		BotSentryAPI.dropGeneralLogs();
		BotSentryAPI.dropPingLimitBotsLogs();
		BotSentryAPI.dropSamePlayerBotsLogs();
		BotSentryAPI.dropStrangePlayerBotsLogs();
	}

	public static synchronized void dropAlreadyConnectedBotsLogs() {
		FileLogger.reset();
	}

	public static synchronized void dropFastConnectionBotsLogs() {
		LogFile2.recreate();
	}

	public static synchronized void dropGeneralLogs() {
		LogFile.recreate();
	}

	public static synchronized void dropPingLimitBotsLogs() {
		LogFileManager.resetLogFile();
	}

	public static synchronized void dropSamePlayerBotsLogs() {
		LogFileWriter.recreate();
	}

	public static synchronized void dropStrangePlayerBotsLogs() {
		LogFileManager2.reload();
	}

	public static synchronized PluginDescription getPluginDescription() {
		return BotSentryBungeePlugin.getInstance().getDescription();
	}

	/**
	 * Throwing here blocks instantiation, including through reflection.
	 */
	private BotSentryAPI() {
		throw new UnsupportedOperationException(CounterResetTask.decodeString(""));
	}
}
