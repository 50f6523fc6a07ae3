/*
 * Every five seconds, runs the configured firewall add command once for each queued entry in
 * pendingFirewallAdds, with the entry put into a placeholder in the command text. After the pass,
 * an entry leaves the queue if execute's callback has added it to toRemove by then, or if execute
 * threw; otherwise it is retried on the next run.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public final class PendingCommandRetryTask implements Runnable {
	private PendingCommandRetryTask() {
	}

	@Override
	public void run() {
		if (!BotSentryConfig.pendingFirewallAdds.isEmpty()) {
			List<String> toRemove = new ArrayList<>(BotSentryConfig.pendingFirewallAdds.size());
			// Iterates over a copy so the queue can change while commands run.
			for (String pendingJoin : new ArrayList<>(BotSentryConfig.pendingFirewallAdds)) {
				try {
					CommandExecutor.execute(BotSentryConfig.firewallAddCommand.replace(ConnectionTimeoutTask.decodeString("_|\036y\010x\011n_"), pendingJoin), 
						process -> toRemove.add(pendingJoin));
				} catch (Exception e) {
					toRemove.add(pendingJoin);
				}
			}
			for (String entry : toRemove) {
				BotSentryConfig.pendingFirewallAdds.remove(entry);
			}
		}
	}

	public static void scheduleRetry(Plugin plugin) {
		ProxyServer.getInstance().getScheduler().schedule(plugin, new PendingCommandRetryTask(), 0L, 5L, TimeUnit.SECONDS);
	}
}
