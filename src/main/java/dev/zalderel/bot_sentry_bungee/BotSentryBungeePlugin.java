/*
 * Starts and stops a BungeeCord anti-bot plugin and switches its attack mode on and off. onLoad
 * keeps the instance, loads the IP blacklist, settings, reserved words and whitelist, writes the
 * log files, and may run three firewall setup commands when blacklisting mode is BOTH. onEnable
 * registers listeners, schedules tasks based on the loaded settings, may install a proxy log
 * filter, adds a shutdown hook and sets up metrics. enableAntiBot and disableAntiBot change the
 * shared state in BotSentryConfig and tell staff.
 */
package dev.zalderel.bot_sentry_bungee;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;
import dev.zalderel.bot_sentry_bungee.api.BotSentryCheck;
import dev.zalderel.bot_sentry_bungee.api.blacklist.BotSentryBlacklistDroppingMode;
import dev.zalderel.bot_sentry_bungee.api.blacklist.BotSentryBlacklistingMode;
import dev.zalderel.bot_sentry_bungee.api.logs.BotSentryLogsDroppingMode;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

import org.bstats.bungeecord.Metrics;
import org.bstats.charts.SingleLineChart;

import unnamed.AttackNotifyTask;
import unnamed.BlacklistResetTask;
import unnamed.CounterResetTask;
import unnamed.Whitelist;
import unnamed.PendingIpTask;
import unnamed.Messages;
import unnamed.IpBlacklist;
import unnamed.BlacklistNotifier;
import unnamed.BlacklistExpiryTask;
import unnamed.LineReader;
import unnamed.ServerConnectListener;
import unnamed.CommandExecutor;
import unnamed.LogFile;
import unnamed.LogFileWriter;
import unnamed.BotSentryCommand;
import unnamed.LogFileManager;
import unnamed.PlayerLoginListener;
import unnamed.LogDropTask;
import unnamed.PendingCommandRetryTask;
import unnamed.ConnectionTimeoutTask;
import unnamed.AntiBotChatListener;
import unnamed.CacheClearTask;
import unnamed.AntiBotListener;
import unnamed.LogFile2;
import unnamed.PlayerDisconnectListener;
import unnamed.ToggleTask;
import unnamed.ConsoleNotifyTask;
import unnamed.ResetTask;
import unnamed.PluginMessageListener;
import unnamed.SettingsChangedListener;
import unnamed.PingGuardListener;
import unnamed.MessageUtil;
import unnamed.LoginGuardListener;
import unnamed.LogFileManager2;
import unnamed.BotSentryConfig;
import unnamed.FileLogger;
import unnamed.ReservedWords;
import unnamed.WhitelistTask;

/**
 * The proxy calls onLoad before onEnable, so every setting onEnable reads has already been loaded
 * and may have been changed by onLoad's firewall fallback.
 */
public final class BotSentryBungeePlugin extends Plugin {

	/**
	 * Set at the start of onLoad. Until then getInstance returns null.
	 */
	private static BotSentryBungeePlugin instance;

	@Override
	public void onLoad() {
		// Assigned first so that code run during the loads below can already reach the plugin
		// through getInstance.
		instance = this;
		// Console banner. Only the plugin's name and version, taken from its description, are
		// spliced into the text.
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(BlacklistResetTask.decodeString("")));
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(""));
		String name = this.getDescription().getName();
		String version = this.getDescription().getVersion();
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("a~\027%2.j )sgo%") + name + BlacklistResetTask.decodeString("M)Zy\010}\036f\002aM)\017") + version));
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(""));
		// The blacklist is set up and loaded before its size is printed. The whitelist is handled
		// the same way below.
		IpBlacklist.initialize(this);
		IpBlacklist.loadBlacklist();
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("a~\005%&*,%.:3,#i&-#;\":4,4sgo!") + IpBlacklist.blacklistedIps.size() + BlacklistResetTask.decodeString("")));
		// Settings are loaded here. The osName assignment, the blacklistingMode check and every
		// conditional task in onEnable depend on them.
		BotSentryConfig.initialize(this);
		BotSentryConfig.loadSettings();
		ReservedWords.init(this);
		ReservedWords.loadValues();
		Whitelist.init(this);
		Whitelist.refreshList();
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("a~\020!.=\"%.:3,#i&-#;\":4,4sgo!") + Whitelist.ips.size() + BlacklistResetTask.decodeString("")));
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(""));
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("")));
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(BlacklistResetTask.decodeString("")));
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(""));
		ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("")));
		// Copies or creates the plugin's default files and log files in its data folder before any
		// listener or task can write to them.
		FileLogger.copyDefaultFile(this);
		LogFile2.createFile(this);
		LogFile.extractResource(this);
		LogFileManager.createLogFile(this);
		LogFileWriter.extractResource(this);
		LogFileManager2.createLogFile(this);
		// Stored lowercased, so the substring checks below do not depend on letter case.
		BotSentryConfig.osName = System.getProperty(BlacklistResetTask.decodeString("\002|Ca\014b\010")).toLowerCase();
		// Firewall setup only happens when the configured mode uses both the file and the system
		// firewall.
		if (BotSentryConfig.blacklistingMode == BotSentryBlacklistingMode.BOTH) {
			ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(""));
			ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("")));
			// Setup commands run only if osName contains one of three substrings. Otherwise a
			// warning is printed and the mode is left as it is.
			if (!BotSentryConfig.osName.contains(BlacklistResetTask.decodeString("\003f\025")) && !BotSentryConfig.osName.contains(CounterResetTask.decodeString(")<?")) && !BotSentryConfig.osName.contains(BlacklistResetTask.decodeString("\014f\025"))) {
				ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("a*\023!\"i! 5,0(+%g++($\"+ 4=.' i*&#,g>(;,:g&)i\022'.1j%.\"\"i404=\"$4i('+0i")));
				ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(BlacklistResetTask.decodeString("")));
			} else {
				ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("op\032\"=3 ).g<7i3!\"i! 5,0(+%igi")));
				try {
					// The three setup commands are chained through callbacks. Each one runs only
					// after the previous one's callback found its error stream empty.
					CommandExecutor.execute(BotSentryConfig.firewallSetupCommand1, process -> {
						// Any line on the error stream counts as a failure. The exit code is not
						// looked at.
						if (!LineReader.readLines(process.getErrorStream()).isEmpty()) {
							ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("o$\035/,g/.;4=g/.;\">&%+i4,3<7i$&*$&'#i0;(=\"i&'g,5;(;i")));
							ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(BlacklistResetTask.decodeString("Kl+n\001c\004a\012/\017n\016dM{\002/\031g\010/+F!JMm\001n\016d\001f\036{\004a\012/\000`\011jC")));
							ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("")));
							// On failure the plugin drops back to file-only blacklisting. This
							// also stops onEnable from scheduling the firewall retry tasks if the
							// change happens before they are checked.
							BotSentryConfig.blacklistingMode = BotSentryBlacklistingMode.FILE;
						} else {
							CommandExecutor.execute(BotSentryConfig.firewallSetupCommand2, process2 -> {
								if (!LineReader.readLines(process2.getErrorStream()).isEmpty()) {
									ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(BlacklistResetTask.decodeString("Kl9g\010/\036j\016`\003kMi\004}\010x\014c\001/\036j\031z\035/\016`\000b\014a\011/\032}\002{\010/\014aMj\037}\002}C")));
									ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("a*\001(+%.' i%($\"g=(i3!\"i\001\000\013\014g++($\"+ 4=.' i*&#,i")));
									ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(BlacklistResetTask.decodeString("")));
									BotSentryConfig.blacklistingMode = BotSentryBlacklistingMode.FILE;
								} else {
									// The third command's output is not checked. The success
									// message prints whenever its callback runs.
									CommandExecutor.execute(BotSentryConfig.firewallSetupCommand3, process3 -> {
										ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(""));
										ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("o&\035/,g/.;\">&%+i%%&*,%.:3 ).g$(-\"i.:g,)(%%\"-i")));
										ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(BlacklistResetTask.decodeString("")));
									});
								}
							});
						}
					});
				} catch (Exception ex) {
					// Catches exceptions thrown out of the outer execute call. The mode drops back
					// to FILE, just as for error output.
					ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(BlacklistResetTask.decodeString(")\016NMi\004}\010x\014c\001/\036j\031z\035/\016`\000b\014a\011/\013n\004c\010kW")));
					// The exception's class name and message are printed so the cause can be seen
					// in the console.
					ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("o$") + ex.getClass().getName() + BlacklistResetTask.decodeString("5M") + ex.getMessage()));
					ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("a*\001(+%.' i%($\"g=(i3!\"i\001\000\013\014g++($\"+ 4=.' i*&#,i")));
					ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(BlacklistResetTask.decodeString("")));
					BotSentryConfig.blacklistingMode = BotSentryBlacklistingMode.FILE;
				}
			}
			ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(CounterResetTask.decodeString("")));
		}
	}

	@Override
	public void onEnable() {
		// All listeners are registered before any task is scheduled.
		BotSentryCommand.register(this);
		AntiBotChatListener.register(this);
		PlayerDisconnectListener.register(this);
		LoginGuardListener.register(this);
		PluginMessageListener.register(this);
		PlayerLoginListener.register(this);
		AntiBotListener.register(this);
		PingGuardListener.register(this);
		ServerConnectListener.register(this);
		SettingsChangedListener.register(this);
		// These tasks run no matter what the settings are. The conditional ones below each depend
		// on a flag loaded in onLoad.
		AttackNotifyTask.schedule(this);
		BlacklistExpiryTask.schedule(this);
		ConsoleNotifyTask.schedule(this);
		// The retry tasks for pending firewall commands only make sense while the firewall is
		// still in use. If setup failed, the mode is already FILE here.
		if (BotSentryConfig.blacklistingMode == BotSentryBlacklistingMode.BOTH) {
			PendingCommandRetryTask.scheduleRetry(this);
			PendingIpTask.schedule(this);
		}
		// Timed blacklist clearing is only needed for TIME mode. AFTER_ATTACK mode is handled in
		// disableAntiBot instead.
		if (BotSentryConfig.blacklistDropping && BotSentryConfig.blacklistDroppingMode == BotSentryBlacklistDroppingMode.TIME) {
			BlacklistResetTask.schedule(this);
		}
		CounterResetTask.schedule(this);
		if (BotSentryConfig.strictMode) {
			ResetTask.schedule(this);
		}
		// Log dropping follows the same split: timed here, and after an attack in disableAntiBot.
		if (BotSentryConfig.logsDropping && BotSentryConfig.logsDroppingMode == BotSentryLogsDroppingMode.TIME) {
			LogDropTask.scheduleLogDrop(this);
		}
		ToggleTask.schedule(this);
		BlacklistNotifier.schedule(this);
		if (BotSentryConfig.samePlayerCheck) {
			CacheClearTask.schedule(this);
		}
		if (BotSentryConfig.slowAttackCheck) {
			ConnectionTimeoutTask.scheduleExpiryCheck(this);
		}
		WhitelistTask.schedule(this);
		// Suppress matching proxy log lines while the anti-bot is enabled.
		if (ProxyServer.getInstance().getPluginManager().getPlugin(BlacklistResetTask.decodeString("!`\012I\004c\031j\037")) == null && BotSentryConfig.filterProxyLog) {
			// The filter reads antiBotEnabled on every record, so it drops lines only while attack
			// mode is on and lets everything through otherwise.
			ProxyServer.getInstance().getLogger().setFilter(record -> {
				if (!BotSentryConfig.antiBotEnabled) {
					return true;
				} else if (record.getMessage().toLowerCase().contains(CounterResetTask.decodeString("/(4i$&)'\"*3,#"))) {
					return false;
				} else if (record.getMessage().toLowerCase().contains(BlacklistResetTask.decodeString("g\014|M\177\004a\012j\011"))) {
					return false;
				} else if (record.getMessage().toLowerCase().contains(CounterResetTask.decodeString("!&:g-.:$&)'\"*3,#"))) {
					return false;
				} else if (record.getMessage().toLowerCase().contains(BlacklistResetTask.decodeString("\011f\036l\002a\003j\016{\010kMx\004{\005"))) {
					return false;
				} else {
					return true;
				}
			});
		}
		// addShutdownHook can throw, for example when shutdown has already begun. That is wrapped
		// here so that enabling fails loudly.
		try {
			// Save the lists and run the pending removal commands before the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				// Saves the lists again on JVM exit, in case onDisable never ran.
				IpBlacklist.saveConfig();
				Whitelist.saveList();
				if (!BotSentryConfig.pendingFirewallAdds.isEmpty()) {
					// Collects the finished entries and removes them after the loop. The loop
					// walks over a copy, so the live list is never changed while it is being
					// walked.
					List<String> removable = new ArrayList<>(BotSentryConfig.pendingFirewallAdds.size());
					for (String entry : new ArrayList<>(BotSentryConfig.pendingFirewallAdds)) {
						try {
							// The placeholder in the add command is replaced by the entry. An
							// entry is marked done when its callback runs or when execute throws,
							// so either way it is not retried.
							CommandExecutor.execute(BotSentryConfig.firewallAddCommand.replace(BlacklistResetTask.decodeString("Hn\011k\037j\036|H"), entry), p -> removable.add(entry));
						} catch (Exception ex) {
							removable.add(entry);
						}
					}
					for (String entry : removable) {
						// Entries whose callback never ran and which did not throw stay pending.
						BotSentryConfig.pendingFirewallAdds.remove(entry);
					}
				}
				if (!BotSentryConfig.pendingFirewallRemoves.isEmpty()) {
					List<String> removable = new ArrayList<>(BotSentryConfig.pendingFirewallRemoves.size());
					// Same handling as the adds, using the remove command and its own placeholder.
					for (String entry : new ArrayList<>(BotSentryConfig.pendingFirewallRemoves)) {
						try {
							CommandExecutor.execute(BotSentryConfig.firewallRemoveCommand.replace(CounterResetTask.decodeString("b(#-5,4:b"), entry), p -> removable.add(entry));
						} catch (Exception ex) {
							removable.add(entry);
						}
					}
					for (String entry : removable) {
						BotSentryConfig.pendingFirewallRemoves.remove(entry);
					}
				}
			}));
		} catch (Exception e) {
			throw new RuntimeException(CounterResetTask.decodeString(""), e);
		}
		if (BotSentryConfig.analyticsEnabled) {
			// Charts are only registered when analytics is enabled in the settings.
			Metrics metrics = new Metrics(this, 0);
			// Both charts take a size from a supplier, so each collection reports the current list
			// size and not the size at startup.
			metrics.addCustomChart(new SingleLineChart(BlacklistResetTask.decodeString("\017c\014l\006c\004|\031j\011P\014k\011}\010|\036j\036"), () -> IpBlacklist.blacklistedIps.size()));
			metrics.addCustomChart(new SingleLineChart(CounterResetTask.decodeString("0!.=\"%.:3,#\026&-#;\":4,4"), () -> Whitelist.ips.size()));
		}
	}

	@Override
	public void onDisable() {
		// Writes the blacklist and whitelist. The shutdown hook writes them once more on exit.
		IpBlacklist.saveConfig();
		Whitelist.saveList();
	}

	public static BotSentryBungeePlugin getInstance() {
		return instance;
	}

	/**
	 * Synchronized together with disableAntiBot, so enabling and disabling cannot interleave their
	 * resets.
	 */
	public synchronized void enableAntiBot(boolean silent, BotSentryCheck check) {
		// Messages, the log entry and the resets happen only on the change from off to on. A
		// repeat call just refreshes antiBotEnabledMillis.
		if (!BotSentryConfig.antiBotEnabled) {
			for (String message : ReservedWords.enableMessages) {
				ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(message));
			}
			// The name of the check that triggered the attack is written into the log entry.
			LogFile.writeEntry(BlacklistResetTask.decodeString("[\005jMn\003{\004\"\017`\031/\032n\036/\010a\014m\001j\011/\017vM{\005jM") + check.getName() + CounterResetTask.decodeString("i$!\"*,"));
			// Clears the counters and caches left from before, so the new attack is measured from
			// zero.
			BotSentryConfig.counterA = 0;
			BotSentryConfig.counterB = 0;
			BotSentryConfig.counterMap.clear();
			BotSentryConfig.chainLength = 0;
			BotSentryConfig.chainPings = 0;
			BotSentryConfig.chainAddresses.clear();
			BotSentryConfig.abortedConnections = 0;
			BotSentryConfig.samePlayerCommands.clear();
			BotSentryConfig.newlyBlacklisted = 0;
			BotSentryConfig.zeroCountShown = false;
			BotSentryConfig.silent = false;
			BotSentryConfig.strangePlayerNames.clear();
			// Starts a throttle window. For example, with throttleMillis at 30000 it ends 30
			// seconds after this call.
			BotSentryConfig.throttleEndMillis = System.currentTimeMillis() + BotSentryConfig.throttleMillis;
			BotSentryConfig.requiredPings.clear();
			// Only players with the permission are told. Those in notificationPlayers get an
			// action bar, and the rest get a chat message. The silent flag picks which text is
			// sent.
			for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
				if (player.hasPermission(BlacklistResetTask.decodeString("\017`\031|\010a\031}\024!\003`\031f\013f\016n\031f\002a\036"))) {
					if (BotSentryConfig.notificationPlayers.contains(player.getUniqueId())) {
						if (silent) {
							Messages.sendActionBar(player, ReservedWords.adminEnableSilentMessage);
						} else {
							Messages.sendActionBar(player, ReservedWords.adminEnableMessage);
						}
					} else {
						if (silent) {
							Messages.sendMessage(player, ReservedWords.playerEnableSilentMessage);
						} else {
							Messages.sendMessage(player, ReservedWords.playerEnableMessage);
						}
					}
				}
			}
		}
		// Set after the resets, so other code only sees the mode as on once the state is clean.
		// The timestamp is updated even when the mode was already on.
		BotSentryConfig.antiBotEnabled = true;
		BotSentryConfig.antiBotEnabledMillis = System.currentTimeMillis();
	}

	/**
	 * Does nothing beyond clearing the flag and timestamp unless the mode was on.
	 */
	public synchronized void disableAntiBot(boolean silent) {
		if (BotSentryConfig.antiBotEnabled) {
			for (String message : ReservedWords.disableMessages) {
				ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(message));
			}
			LogFile.writeEntry(CounterResetTask.decodeString("\023!\"i&'3 j+(=g>&:g-.:&++,#"));
			// Resets more than enableAntiBot does: strike counts, ping counts and fast-ping data
			// are also cleared here, and throttleEndMillis goes to 0.
			BotSentryConfig.connectionSpoofStrikes = 0;
			BotSentryConfig.counterA = 0;
			BotSentryConfig.counterB = 0;
			BotSentryConfig.counterMap.clear();
			BotSentryConfig.chainLength = 0;
			BotSentryConfig.chainPings = 0;
			BotSentryConfig.chainAddresses.clear();
			BotSentryConfig.abortedConnections = 0;
			BotSentryConfig.samePlayerCommands.clear();
			BotSentryConfig.slowAttackStrikes = 0;
			BotSentryConfig.newlyBlacklisted = 0;
			BotSentryConfig.zeroCountShown = false;
			BotSentryConfig.silent = false;
			BotSentryConfig.pingCounts.clear();
			BotSentryConfig.strangePlayerNames.clear();
			BotSentryConfig.fastPingAttackPings.clear();
			BotSentryConfig.requiredPings.clear();
			BotSentryConfig.throttleEndMillis = 0L;
			// Staff are notified the same way as in enableAntiBot, using the disable texts.
			for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
				if (player.hasPermission(BlacklistResetTask.decodeString("\017`\031|\010a\031}\024!\003`\031f\013f\016n\031f\002a\036"))) {
					if (BotSentryConfig.notificationPlayers.contains(player.getUniqueId())) {
						if (silent) {
							Messages.sendActionBar(player, ReservedWords.adminDisableSilentMessage);
						} else {
							Messages.sendActionBar(player, ReservedWords.adminDisableMessage);
						}
					} else {
						if (silent) {
							Messages.sendMessage(player, ReservedWords.playerDisableSilentMessage);
						} else {
							Messages.sendMessage(player, ReservedWords.playerDisableMessage);
						}
					}
				}
			}
			// In AFTER_ATTACK mode the message is built from the blacklist size before
			// unblacklistAll runs, so it shows how many entries are being cleared.
			if (BotSentryConfig.blacklistDropping && BotSentryConfig.blacklistDroppingMode == BotSentryBlacklistDroppingMode.AFTER_ATTACK) {
				ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(ReservedWords.blacklistMessage.replace(CounterResetTask.decodeString("b++($\"+ 4=\"-b"), String.valueOf(IpBlacklist.blacklistedIps.size()))));
				BotSentryAPI.unblacklistAll();
			}
			// Logs are dropped first, and only then is the confirmation printed.
			if (BotSentryConfig.logsDropping && BotSentryConfig.logsDroppingMode == BotSentryLogsDroppingMode.AFTER_ATTACK) {
				BotSentryAPI.dropAllLogs();
				ProxyServer.getInstance().getConsole().sendMessage(MessageUtil.toComponents(ReservedWords.logsDroppedMessage));
			}
		}
		// Always runs, so after any call the mode is off and the timestamp is 0.
		BotSentryConfig.antiBotEnabled = false;
		BotSentryConfig.antiBotEnabledMillis = 0L;
	}
}
