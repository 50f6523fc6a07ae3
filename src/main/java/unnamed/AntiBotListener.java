/*
 * Screens each proxy pre-login against a chain of anti-bot checks and cancels or kicks the
 * connection at the first one it fails. The order is: blacklist, a global burst check, per-address
 * distinct-name and repeat-connection counters, the throttle window, a limit on players already
 * online from the address, and finally ping verification. State lives in static maps, lists and
 * counters on BotSentryConfig, shared by every call. A failing check usually enables anti-bot mode
 * through BotSentryAPI, often blacklists the address, bumps the aborted counter and returns, so
 * later checks are skipped.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.BotSentryAPI;
import dev.zalderel.bot_sentry_bungee.api.BotSentryCheck;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

/**
 * Instances come only from register, because the constructor is private.
 */
public final class AntiBotListener implements Listener {

  /**
   * Registers one new listener instance with the proxy plugin manager, owned by the given plugin.
   */
  public static void register(Plugin plugin) {
    ProxyServer.getInstance().getPluginManager().registerListener(plugin, new AntiBotListener());
  }

  /**
   * Bungee calls handlers in ascending priority order, and -128 is below every standard priority,
   * so these checks run before other listeners see the login.
   */
  @EventHandler(priority = -128)
  public void onPlayerPreLogin(PreLoginEvent event) {
    // Counted before the cancellation test, so logins already cancelled by another listener still
    // count toward the per-second rate.
    BotSentryConfig.connectionsPerSecond++;
    if (event.isCancelled()) {
      return;
    }
    PendingConnection connection = event.getConnection();
    // A blacklisted address is refused before any counters are touched, so repeated attempts do
    // not feed the later checks.
    if (BotSentryAPI.isBlacklisted(connection.getAddress().getAddress().getHostAddress())) {
      event.setCancelled(true);
      event.setCancelReason(MessageUtil.toComponents(ReservedWords.blacklistedRefusalMessage));
      BotSentryAPI.incrementAbortedConnections();
      return;
    }
    // Look for a burst of connections whose summed intervals fall within the fast-attack time
    if (!BotSentryConfig.antiBotEnabled) synchronized (BotSentryConfig.fastAttackConnections) {
      // Each entry pairs the pending connection with its arrival time, appended under the list
      // lock, so entries stay in arrival order.
      BotSentryConfig.fastAttackConnections.add(new AbstractMap.SimpleEntry<>(connection, System.currentTimeMillis()));
      if (BotSentryConfig.fastAttackConnections.size() >= BotSentryConfig.fastAttackLimit) {
        List<PendingConnection> recentConnections = new ArrayList<>(BotSentryConfig.fastAttackLimit);
        long timeDifference = 0;
        // Walks the newest fastAttackLimit entries pairwise, collecting every connection except
        // the oldest. The summed gaps telescope to the newest time minus the oldest. With limit 3
        // and times 100, 150, 180 the sum is 30 + 50 = 80 ms.
        for (int i = 1; i <= BotSentryConfig.fastAttackLimit - 1; i++) {
          Map.Entry<PendingConnection, Long> later = BotSentryConfig.fastAttackConnections.get(BotSentryConfig.fastAttackConnections.size() - i);
          Map.Entry<PendingConnection, Long> earlier = BotSentryConfig.fastAttackConnections.get(BotSentryConfig.fastAttackConnections.size() - i - 1);
          recentConnections.add(later.getKey());
          long laterValue = later.getValue();
          long earlierValue = earlier.getValue();
          timeDifference += (laterValue - earlierValue);
        }
        // Adds the oldest of the window, index size minus limit, which the pairwise loop only read
        // as an earlier timestamp.
        recentConnections.add(BotSentryConfig.fastAttackConnections.get(BotSentryConfig.fastAttackConnections.size() - BotSentryConfig.fastAttackLimit).getKey());
        // The list is emptied whether or not the burst is fast enough, so the next window starts
        // from scratch.
        BotSentryConfig.fastAttackConnections.clear();
        LogFile.writeEntry(LogFileWriter.decode("\027K\"^qK%^0I:\0122B4I:\020q") + connection.getAddress().getAddress().getHostAddress() + ConnectionTimeoutTask.decodeString("=\031r\027m\026x\016x\036=\033=\011x\010t\037nZr\034=\020r\023s\011"));
        // With the numbers above, a fastAttackMillis of 80 or more treats the burst as an attack.
        if (timeDifference <= BotSentryConfig.fastAttackMillis) {
          LogFile.writeEntry(connection.getAddress().getAddress().getHostAddress() + LogFileWriter.decode("qL0C=O5\012%B4\0127K\"^qK%^0I:\0122B4I:"));
          for (PendingConnection address : recentConnections) {
            // The current connection is excluded here because it is refused through its own event
            // below, not disconnected.
            if (!address.equals(connection)) {
              address.disconnect(MessageUtil.toComponents(ReservedWords.attackMessage));
              BotSentryAPI.incrementAbortedConnections();
            }
          }
          BotSentryAPI.enableAntiBot(true, BotSentryCheck.FAST_ATTACK);
          event.setCancelled(true);
          event.setCancelReason(MessageUtil.toComponents(ReservedWords.attackMessage));
          BotSentryAPI.incrementAbortedConnections();
          return;
        }
        LogFile.writeEntry(connection.getAddress().getAddress().getHostAddress() + ConnectionTimeoutTask.decodeString("Zm\033n\011x\036=\016u\037=\034|\011iZ|\016i\033~\021=\031u\037~\021"));
      }
    }
    // Any ping-limit record for this address is dropped once it reaches the login stage.
    BotSentryConfig.pingLimitRecords.remove(connection.getAddress().getAddress().getHostAddress());
    // Track how many distinct names have connected from the same address
    if (BotSentryConfig.antiBotEnabled && !BotSentryAPI.isWhitelisted(connection.getAddress().getAddress().getHostAddress())
        && BotSentryConfig.strangePlayerCheck) {
      final Pair<List<String>, Integer> pair;
      if (BotSentryConfig.strangePlayerNames.containsKey(connection.getAddress().getAddress().getHostAddress())) {
        pair = BotSentryConfig.strangePlayerNames.get(connection.getAddress().getAddress().getHostAddress());
      } else {
        // A new pair starts with no names and a count of zero. The list capacity is only a sizing
        // hint.
        pair = new Pair<>(new ArrayList<>(BotSentryConfig.strangePlayerLimit), 0);
      }
      // Names are compared lowercased, so case variants of one name count once and a repeat name
      // leaves the count unchanged.
      if (!pair.getFirst().contains(connection.getName().toLowerCase())) {
        pair.getFirst().add(connection.getName().toLowerCase());
        pair.setSecond(pair.getSecond() + 1);
      }
      BotSentryConfig.strangePlayerNames.put(connection.getAddress().getAddress().getHostAddress(), pair);
      LogFile.writeEntry(LogFileWriter.decode("y%X0D6OqZ=K(O#\0122B4I:\020q") + connection.getAddress().getAddress().getHostAddress() + ConnectionTimeoutTask.decodeString("Zt\011=\020r\023s\023s\035"));
      // Only strictly more than the limit trips. With a limit of 3, the fourth distinct name from
      // one address is blacklisted.
      if (pair.getSecond() > BotSentryConfig.strangePlayerLimit) {
        LogFile.writeEntry(connection.getAddress().getAddress().getHostAddress() + LogFileWriter.decode("\0127K8F4Nq^9OqY%X0D6OqZ=K(O#\0122B4I:"));
        LogFileManager2.writeLog(connection.getAddress().getAddress().getHostAddress());
        BotSentryAPI.enableAntiBot(true, BotSentryCheck.STRANGE_PLAYER);
        BotSentryAPI.blacklist(connection.getAddress().getAddress().getHostAddress(), BotSentryCheck.STRANGE_PLAYER);
        event.setCancelled(true);
        event.setCancelReason(MessageUtil.toComponents(ReservedWords.blacklistMessage));
        BotSentryAPI.incrementAbortedConnections();
        return;
      }
      LogFile.writeEntry(connection.getAddress().getAddress().getHostAddress() + ConnectionTimeoutTask.decodeString("=\012|\011n\037yZi\022xZn\016o\033s\035xZm\026|\003x\010=\031u\037~\021"));
    }
    if (BotSentryConfig.antiBotEnabled && !BotSentryAPI.isWhitelisted(connection.getAddress().getAddress().getHostAddress())
        && BotSentryConfig.throttleEndMillis > System.currentTimeMillis()) {
      // Remaining throttle time in seconds as a double. For example, 2500 ms left gives 2.5, which
      // is formatted and substituted for the placeholder in the throttle message.
      String formattedTime = String.format(LogFileWriter.decode("\017\177\0337"), (BotSentryConfig.throttleEndMillis - System.currentTimeMillis()) / 1000.0);
      event.setCancelled(true);
      event.setCancelReason(MessageUtil.toComponents(ReservedWords.throttleMessage.replace(ConnectionTimeoutTask.decodeString("_n\037~\025s\036n_"), String.valueOf(formattedTime))));
      BotSentryAPI.incrementAbortedConnections();
      return;
    }
    // Count connections from the same address within the configured window
    if (!BotSentryConfig.fastConnectionRecords.containsKey(connection.getAddress().getAddress().getHostAddress())) {
      BotSentryConfig.fastConnectionRecords.put(connection.getAddress().getAddress().getHostAddress(), new AbstractMap.SimpleEntry<>(System.currentTimeMillis(), 1));
    } else {
      Map.Entry<Long, Integer> entry = BotSentryConfig.fastConnectionRecords.get(connection.getAddress().getAddress().getHostAddress());
      // The window is anchored at the first connection and is not extended. With a limit of 3,
      // connections at 0, 1000 and 2000 ms inside a 5000 ms window reach 3 and the third is
      // blacklisted.
      if (entry.getKey() + BotSentryConfig.fastConnectionMillis > System.currentTimeMillis()) {
        LogFile.writeEntry(LogFileWriter.decode("\027K\"^qI>D?O2^8E?\0122B4I:\020q") + connection.getAddress().getAddress().getHostAddress() + ConnectionTimeoutTask.decodeString("Zw\025t\024x\036=\033z\033t\024=\015t\016u\023sZi\022xZi\023p\037"));
        if ((entry.getValue() + 1) >= BotSentryConfig.fastConnectionLimit) {
          LogFile.writeEntry(connection.getAddress().getAddress().getHostAddress() + LogFileWriter.decode("qL0C=O5\012%B4\0127K\"^qI>D?O2^8E?\0122B4I:"));
          LogFile2.writeLine(connection.getAddress().getAddress().getHostAddress());
          BotSentryAPI.enableAntiBot(true, BotSentryCheck.FAST_CONNECTION);
          BotSentryAPI.blacklist(connection.getAddress().getAddress().getHostAddress(), BotSentryCheck.FAST_CONNECTION);
          event.setCancelled(true);
          event.setCancelReason(MessageUtil.toComponents(ReservedWords.blacklistMessage));
          BotSentryAPI.incrementAbortedConnections();
          return;
        }
        BotSentryConfig.fastConnectionRecords.put(connection.getAddress().getAddress().getHostAddress(), new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue() + 1));
        LogFile.writeEntry(connection.getAddress().getAddress().getHostAddress() + ConnectionTimeoutTask.decodeString("Zm\033n\011x\036=\016u\037=\034|\011iZ~\025s\024x\031i\023r\024=\031u\037~\021"));
      } else {
        // Once the window has passed, the record restarts at now with a count of one.
        BotSentryConfig.fastConnectionRecords.put(connection.getAddress().getAddress().getHostAddress(), new AbstractMap.SimpleEntry<>(System.currentTimeMillis(), 1));
      }
    }
    LogFile.writeEntry(LogFileWriter.decode("\020F#O0N(\0122E?D4I%O5\0122B4I:\020q") + connection.getAddress().getAddress().getHostAddress() + ConnectionTimeoutTask.decodeString("Zt\011=\020r\023s\023s\035"));
    int connectionCount = 0;
    // Counts players already online from the same host address. With a limit of 2, a third login
    // from an address that already has two players online is blacklisted.
    for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
      if (player.getAddress().getAddress().getHostAddress().equals(connection.getAddress().getAddress().getHostAddress())) {
        connectionCount++;
      }
    }
    if (connectionCount >= BotSentryConfig.alreadyConnectedLimit) {
      LogFile.writeEntry(connection.getAddress().getAddress().getHostAddress() + LogFileWriter.decode("qL0C=O5\012%B4\0120F#O0N(\0122E?D4I%O5\0122B4I:"));
      FileLogger.appendLog(connection.getAddress().getAddress().getHostAddress());
      BotSentryAPI.enableAntiBot(true, BotSentryCheck.ALREADY_CONNECTED);
      BotSentryAPI.blacklist(connection.getAddress().getAddress().getHostAddress(), BotSentryCheck.ALREADY_CONNECTED);
      event.setCancelled(true);
      event.setCancelReason(MessageUtil.toComponents(ReservedWords.blacklistMessage));
      BotSentryAPI.incrementAbortedConnections();
      return;
    }
    LogFile.writeEntry(connection.getAddress().getAddress().getHostAddress() + ConnectionTimeoutTask.decodeString("Zm\033n\011x\036=\016u\037=\033q\010x\033y\003=\031r\024s\037~\016x\036=\031u\037~\021"));
    if (BotSentryConfig.antiBotEnabled) {
      if (!BotSentryAPI.isWhitelisted(connection.getAddress().getAddress().getHostAddress())) {
        // On a first visit in anti-bot mode, the required count is the address's current ping
        // count plus 3. Because that can never equal the current count, the first login always
        // fails the check below.
        if (!BotSentryConfig.requiredPings.containsKey(connection.getAddress().getAddress().getHostAddress())) {
          BotSentryConfig.requiredPings.put(connection.getAddress().getAddress().getHostAddress(), BotSentryConfig.pingCounts.getOrDefault(connection.getAddress().getAddress().getHostAddress(), 0) + 3);
          if (!BotSentryConfig.verificationChainAddresses.contains(connection.getAddress().getAddress().getHostAddress())) {
            // Addresses arriving one after another with the same required count extend a chain. A
            // different value restarts the chain with this address alone.
            if (BotSentryConfig.verificationChainPings == BotSentryConfig.requiredPings.get(connection.getAddress().getAddress().getHostAddress())) {
              BotSentryConfig.verificationChainLength++;
            } else {
              BotSentryConfig.verificationChainLength = 1;
              BotSentryConfig.verificationChainPings = BotSentryConfig.requiredPings.get(connection.getAddress().getAddress().getHostAddress());
              BotSentryConfig.verificationChainAddresses.clear();
            }
            BotSentryConfig.verificationChainAddresses.add(connection.getAddress().getAddress().getHostAddress());
            // At ten chained addresses, the current login is refused. Online players from the
            // other chained addresses are kicked, the chain is reset, and this address's
            // requirement rises by 2.
            if (BotSentryConfig.verificationChainLength >= 10) {
              BotSentryConfig.verificationChainAddresses.remove(connection.getAddress().getAddress().getHostAddress());
              event.setCancelled(true);
              event.setCancelReason(MessageUtil.toComponents(ReservedWords.attackMessage));
              for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
                if (BotSentryConfig.verificationChainAddresses.contains(player.getAddress().getAddress().getHostAddress())) {
                  player.disconnect(MessageUtil.toComponents(ReservedWords.attackMessage));
                }
              }
              BotSentryConfig.verificationChainLength = 0;
              BotSentryConfig.verificationChainPings = 0;
              BotSentryConfig.verificationChainAddresses.clear();
              BotSentryConfig.requiredPings.put(connection.getAddress().getAddress().getHostAddress(), BotSentryConfig.requiredPings.get(connection.getAddress().getAddress().getHostAddress()) + 2);
            }
          }
        }
        // The login passes only when the stored ping count for the address equals the required
        // number. Otherwise the count is reset and a new requirement is chosen.
        if (!BotSentryConfig.pingCounts.getOrDefault(connection.getAddress().getAddress().getHostAddress(), 0).equals(BotSentryConfig.requiredPings.get(connection.getAddress().getAddress().getHostAddress()))) {
          BotSentryConfig.pingCounts.remove(connection.getAddress().getAddress().getHostAddress());
          int minNumber = BotSentryConfig.pingVerificationMin;
          int maxNumber = BotSentryConfig.pingVerificationMax;
          // The random value is drawn inclusively from pingVerificationMin to pingVerificationMax.
          // When both are equal, that single value is used.
          int randomNumber = (minNumber == maxNumber) ? (minNumber) : (ThreadLocalRandom.current().nextInt(minNumber, maxNumber + 1));
          // Pick a number different from the previous one whenever the range allows it
          while (randomNumber == BotSentryConfig.requiredPings.get(connection.getAddress().getAddress().getHostAddress()) && minNumber != maxNumber) {
            randomNumber = ThreadLocalRandom.current().nextInt(minNumber, maxNumber + 1);
          }
          BotSentryConfig.requiredPings.put(connection.getAddress().getAddress().getHostAddress(), randomNumber);
          event.setCancelled(true);
          // The kick message shows the newly chosen required number in place of its placeholder.
          event.setCancelReason(MessageUtil.toComponents(ReservedWords.pingVerificationKickMessage.replace(LogFileWriter.decode("tZ8D6Yt"), String.valueOf(BotSentryConfig.requiredPings.get(connection.getAddress().getAddress().getHostAddress())))));
          BotSentryAPI.incrementAbortedConnections();
          return;
        }
      }
    } else {
      if (!BotSentryAPI.isWhitelisted(connection.getAddress().getAddress().getHostAddress())) {
        // With anti-bot mode off, strict mode watches addresses that already have a ping count and
        // are not yet in the current chain.
        if (BotSentryConfig.pingCounts.containsKey(connection.getAddress().getAddress().getHostAddress()) && BotSentryConfig.strictMode && !BotSentryConfig.chainAddresses.contains(connection.getAddress().getAddress().getHostAddress())) {
          if (BotSentryConfig.chainPings == BotSentryConfig.pingCounts.get(connection.getAddress().getAddress().getHostAddress())) {
            BotSentryConfig.chainLength++;
          } else {
            BotSentryConfig.chainLength = 1;
            BotSentryConfig.chainPings = BotSentryConfig.pingCounts.get(connection.getAddress().getAddress().getHostAddress());
            BotSentryConfig.chainAddresses.clear();
          }
          BotSentryConfig.chainAddresses.add(connection.getAddress().getAddress().getHostAddress());
          // Ten consecutive addresses sharing one ping count enable anti-bot mode and clear the
          // chain state.
          if (BotSentryConfig.chainLength >= 10) {
            BotSentryAPI.enableAntiBot(true, BotSentryCheck.CHAIN2);
            BotSentryConfig.chainLength = 0;
            BotSentryConfig.chainPings = 0;
            BotSentryConfig.chainAddresses.clear();
          }
        }
      }
    }
  }

  private AntiBotListener() {
  }
}
