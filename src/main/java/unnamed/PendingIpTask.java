/*
 * Every five seconds, runs the firewall remove command for each address queued in
 * pendingFirewallRemoves, putting the address into the command template. An address is removed
 * from the queue once its command's callback has run or launching the command throws.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public final class PendingIpTask implements Runnable {

	@Override
	public void run() {
		if (!BotSentryConfig.pendingFirewallRemoves.isEmpty()) {
			List<String> removeIps = new ArrayList<>(BotSentryConfig.pendingFirewallRemoves.size());
			// Iterates over a copy so the shared queue can change while commands are being
			// launched.
			for (String ipAddress : new ArrayList<>(BotSentryConfig.pendingFirewallRemoves)) {
				try {
					// An address is added to removeIps from the callback, so any address whose
					// callback has not run before the removal loop stays queued and is tried again
					// on a later run.
					CommandExecutor.execute(BotSentryConfig.firewallRemoveCommand.replace(LogFileWriter.decode("tK5N#O\"Yt"), ipAddress), process -> {
						removeIps.add(ipAddress);
					});
				} catch (Exception ignored) {
					// A failed launch also removes the address from the queue, so that address is
					// not retried.
					removeIps.add(ipAddress);
				}
			}
			for (String ipAddress : removeIps) {
				BotSentryConfig.pendingFirewallRemoves.remove(ipAddress);
			}
		}
	}

	public static void schedule(Plugin plugin) {
		ProxyServer.getInstance().getScheduler().schedule(plugin, new PendingIpTask(), 0, 5, TimeUnit.SECONDS);
	}

	private PendingIpTask() {
	}
}
