/*
 * Loads a YAML settings file for a BungeeCord plugin into public static fields, and also holds the
 * plugin-wide mutable state: synchronized collections, per-second and total counters, and attack
 * flags. initialize must run first. It ensures the file exists by copying a bundled resource, then
 * parses it into settings. loadSettings copies values from that parsed Configuration into the
 * fields, and saveSettings writes the fields back and saves the file. reload re-reads the file
 * from disk and runs loadSettings then saveSettings, in that order. Every member is static and
 * public, so code outside this class reads and updates the state directly.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.api.blacklist.BotSentryBlacklistDroppingMode;
import dev.zalderel.bot_sentry_bungee.api.blacklist.BotSentryBlacklistingMode;
import dev.zalderel.bot_sentry_bungee.api.logs.BotSentryLogsDroppingMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Static holder only: the private constructor blocks instances, and every value lives in static
 * fields shared by the whole process.
 */
public final class BotSentryConfig {
    /**
     * A synchronized wrapper makes single calls such as add or remove atomic, but iterating over
     * it still requires holding the collection's own lock, as the
     * Collections.synchronizedCollection contract states.
     */
    public static final Collection<String> pendingFirewallAdds = Collections.synchronizedCollection(new ArrayList<>(10));

    private BotSentryConfig() {
    }

    /**
     * Stays null until initialize runs; loadSettings and saveSettings dereference it without a
     * check, so calling them first throws NullPointerException.
     */
    private static Configuration settings;
    /**
     * Set once by initialize. The existence checks in loadSettings and saveSettings read it, and
     * reload reparses from it.
     */
    private static File configFile;

    /**
     * Resolves the settings file inside the plugin's data folder. When the file is absent, it
     * creates the parent directories and copies the same-named resource from the plugin's class
     * loader into place. It then parses the file with the YAML provider. Every failure is rethrown
     * as an unchecked RuntimeException, so callers see no checked exceptions.
     */
    public static void initialize(Plugin plugin) {
        configFile = new File(plugin.getDataFolder(), CounterResetTask.decodeString("*('!  g>$+"));
        if (!configFile.exists()) {
            // mkdirs returns false when the directory already exists, so it is only called once
            // the parent is known to be missing; otherwise an existing folder would be treated as
            // a failure.
            if (!configFile.getParentFile().exists()) {
                if (!configFile.getParentFile().mkdirs()) {
                    throw new RuntimeException(CounterResetTask.decodeString(""));
                }
            }
            // The resource name and the target file name come from the same decodeString argument,
            // so the bundled copy lands under the file name checked above. Try-with-resources
            // closes the stream on every path.
            try (InputStream is = plugin.getClass().getClassLoader().getResourceAsStream(CounterResetTask.decodeString("*('!  g>$+"))) {
                // getResourceAsStream returns null rather than throwing when the class loader
                // cannot find the resource.
                if (is == null) {
                    throw new RuntimeException(CounterResetTask.decodeString(""));
                }
                // REPLACE_EXISTING keeps the copy from failing with FileAlreadyExistsException if
                // the file appears between the exists check and this call.
                Files.copy(is, Paths.get(configFile.toURI()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                throw new RuntimeException(CounterResetTask.decodeString(""), ex);
            }
        }
        try {
            // Parsing runs whether the file was just copied or already existed. Any exception,
            // including a YAML syntax error, is wrapped.
            settings = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (Exception ex) {
            throw new RuntimeException(CounterResetTask.decodeString(""), ex);
        }
    }

    /**
     * Returns quietly, leaving every field at its previous value, if the file has been deleted
     * since initialize. Otherwise it reads each setting from the in-memory Configuration, not from
     * disk; reload is what refreshes that object. Reads happen in order, so an exception partway
     * through leaves the earlier fields updated and the later ones unchanged.
     */
    public static void loadSettings() {
        if (!configFile.exists()) {
            return;
        }
        checkedServers = settings.getStringList(CounterResetTask.decodeString("$!\"*,,#d4,5?\";4"));
        analyticsEnabled = settings.getBoolean(CounterResetTask.decodeString("&'&%>=.*4"));
        secondaryCheckEnabled = settings.getBoolean(CounterResetTask.decodeString(""));
        autoWhitelistMillis = settings.getLong(CounterResetTask.decodeString("&<3&j>/ 3,+ 4=j=.$\""));
        antiBotDurationMillis = settings.getLong(CounterResetTask.decodeString("&'3 j+(=j-2;&=.&)"));
        throttleMillis = settings.getLong(CounterResetTask.decodeString("3!5&3=+,j=.$\""));
        alreadyConnectedLimit = settings.getInt(CounterResetTask.decodeString("&%5,&->d$&)'\"*3,#d+ * 3"));
        connectionSpoofCheck = settings.getBoolean(CounterResetTask.decodeString("*('),$=.&)d49(&!d$!\"*,"));
        connectionSpoofMillis = settings.getLong(CounterResetTask.decodeString("$&)'\"*3 ('j:7&(/j=.$\""));
        connectionSpoofLimit = settings.getInt(CounterResetTask.decodeString("*('),$=.&)d49(&!d+ * 3"));
        connectionSpoofMaxPing = settings.getInt(CounterResetTask.decodeString("$&)'\"*3 ('j:7&(/j$&1j9.' "));
        fastConnectionLimit = settings.getInt(CounterResetTask.decodeString("!(4=j*('),$=.&)d+ * 3"));
        fastConnectionMillis = settings.getLong(CounterResetTask.decodeString("/&:3d$&)'\"*3 ('j=.$\""));
        fastAttackLimit = settings.getInt(CounterResetTask.decodeString("!(4=j(3=&*,d+ * 3"));
        fastAttackMillis = settings.getLong(CounterResetTask.decodeString("/&:3d&=3($\"j=.$\""));
        fastPingAttackLimit = settings.getInt(CounterResetTask.decodeString("/&:3d7 ).j(3=&*,d+ * 3"));
        fastPingAttackMillis = settings.getLong(CounterResetTask.decodeString("!(4=j9.' d&=3($\"j=.$\""));
        slowAttackCheck = settings.getBoolean(CounterResetTask.decodeString("4%(>j(3=&*,d$!\"*,"));
        slowAttackLimit = settings.getInt(CounterResetTask.decodeString("4%(>j(3=&*,d+ * 3"));
        slowAttackMillis = settings.getLong(CounterResetTask.decodeString(":+&0d&=3($\"j=.$\""));
        samePlayerCheck = settings.getBoolean(CounterResetTask.decodeString("4(*,j9+(>,5d$!\"*,"));
        samePlayerLimit = settings.getInt(CounterResetTask.decodeString("4(*,j9+(>,5d+ * 3"));
        samePlayerResetMillis = settings.getLong(CounterResetTask.decodeString(":&$\"d7%&0\";j;\":\"=j=.$\""));
        blacklistDropping = settings.getBoolean(CounterResetTask.decodeString("++($\"+ 4=j-5&79.' "));
        // The stored string is turned into an enum through the enum's own get method. saveSettings
        // writes it back with name(), so it holds the enum constant's name after a save.
        blacklistDroppingMode = BotSentryBlacklistDroppingMode.get(settings.getString(CounterResetTask.decodeString("%%&*,%.:3d#;(97 ).j$(-\"")));
        blockDurationMillis = settings.getLong(CounterResetTask.decodeString(""));
        logsDropping = settings.getBoolean(CounterResetTask.decodeString("+& :j-5&79.' "));
        logsDroppingMode = BotSentryLogsDroppingMode.get(settings.getString(CounterResetTask.decodeString("%(.4d#;(97 ).j$(-\"")));
        logsDroppingInterval = settings.getLong(CounterResetTask.decodeString("%(.4d#;(97 ).j )=\";1(+"));
        blacklistingMode = BotSentryBlacklistingMode.get(settings.getString(CounterResetTask.decodeString("%%&*,%.:3 ).j$(-\"")));
        firewallAddCommand = settings.getString(CounterResetTask.decodeString("/.;\">&%+d&-#d$&*$&'#"));
        kickMessage = settings.getString(CounterResetTask.decodeString(""));
        firewallSetupCommand1 = settings.getString(CounterResetTask.decodeString("/.;\">&%+d4,3<7d$&*$&'#dv"));
        firewallSetupCommand2 = settings.getString(CounterResetTask.decodeString("/.;\">&%+d4,3<7d$&*$&'#du"));
        firewallSetupCommand3 = settings.getString(CounterResetTask.decodeString("/.;\">&%+d4,3<7d$&*$&'#dt"));
        // A fresh map replaces the old one, so entries removed from the file disappear. Each list
        // entry is split on a regex separator into two integers, and the first becomes the key.
        // For example, parts 10 and 3 map 10 to 3, and a later entry whose first part is also 10
        // overwrites it. An entry with no separator throws ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException; either one stops the load here.
        pingLimits = new HashMap<>(16);
        for (String string : settings.getStringList(CounterResetTask.decodeString("7 ).j%.$.=4"))) {
            String[] array = string.split(CounterResetTask.decodeString("}"));
            int key = Integer.parseInt(array[0]);
            int value = Integer.parseInt(array[1]);
            pingLimits.put(key, value);
        }
        samePlayerBlacklist = settings.getBoolean(CounterResetTask.decodeString("4(*,j9+(>,5d%%&*,%.:3"));
        strangePlayerCheck = settings.getBoolean(CounterResetTask.decodeString(":3;&' ,j9+(>,5d$!\"*,"));
        strangePlayerLimit = settings.getInt(CounterResetTask.decodeString(":3;&' ,j9+(>,5d+ * 3"));
        strictMode = settings.getBoolean(CounterResetTask.decodeString("$!& )d$!\"*,d4=5 $=j$(-\""));
        // stored as a pair of bounds; the order in the file does not matter
        String[] array = settings.getString(CounterResetTask.decodeString("7 ).j?\";./.*&=.&)d5().\""))
                .split(CounterResetTask.decodeString("j"));
        int min = Integer.parseInt(array[(0)]);
        int max = Integer.parseInt(array[1]);
        // For example, stored parts 300 and 100 give pingVerificationMin 100 and
        // pingVerificationMax 300. Parts after the second are ignored, and fewer than two throws
        // ArrayIndexOutOfBoundsException.
        pingVerificationMin = Math.min(min, max);
        pingVerificationMax = Math.max(min, max);
        pingVerificationDescription = settings.getBoolean(CounterResetTask.decodeString("7 ).j?\";./.*&=.&)d#,4*5 7=.&)"));
        pingVerificationText = settings.getString(CounterResetTask.decodeString("9.' d1,5 ! $(3 ('j-\":$;.93 ('j=\"13"));
        pingVerificationDoneText = settings.getString(CounterResetTask.decodeString("9.' d1,5 ! $(3 ('j-\":$;.93 ('j-('\""));
        blacklistDroppingInterval = settings.getLong(CounterResetTask.decodeString("%%&*,%.:3d#;(97 ).j )=\";1(+"));
        firewallRemoveCommand = settings.getString(CounterResetTask.decodeString("! 5,0(+%j;\"$(?\"d$&*$&'#"));
        consoleBlacklistedCount = settings.getBoolean(CounterResetTask.decodeString("$&):(%\"d%%&*,%.:3,#d$&2'3"));
        filterProxyLog = settings.getBoolean(CounterResetTask.decodeString("/.%3,5d7;(1>d+& "));
    }

    /**
     * Copies the fields back into the in-memory Configuration and then writes it to configFile.
     * Like loadSettings, it skips everything if the file no longer exists. The enum fields are
     * stored with name(), so a null enum field throws NullPointerException before anything is
     * saved. The four fields read at the end of loadSettings have no set call here, so the file
     * keeps whatever it already holds for them.
     */
    public static void saveSettings() {
        if (!configFile.exists()) {
            return;
        }
        settings.set(CounterResetTask.decodeString(""), checkedServers);
        settings.set(CounterResetTask.decodeString(""), analyticsEnabled);
        settings.set(CounterResetTask.decodeString(""), secondaryCheckEnabled);
        settings.set(CounterResetTask.decodeString(""), autoWhitelistMillis);
        settings.set(CounterResetTask.decodeString(""), antiBotDurationMillis);
        settings.set(CounterResetTask.decodeString(""), throttleMillis);
        settings.set(CounterResetTask.decodeString(""), alreadyConnectedLimit);
        settings.set(CounterResetTask.decodeString(""), connectionSpoofCheck);
        settings.set(CounterResetTask.decodeString(""), connectionSpoofMillis);
        settings.set(CounterResetTask.decodeString(""), connectionSpoofLimit);
        settings.set(CounterResetTask.decodeString(""), connectionSpoofMaxPing);
        settings.set(CounterResetTask.decodeString(""), fastConnectionLimit);
        settings.set(CounterResetTask.decodeString(""), fastConnectionMillis);
        settings.set(CounterResetTask.decodeString(""), fastAttackLimit);
        settings.set(CounterResetTask.decodeString(""), fastAttackMillis);
        settings.set(CounterResetTask.decodeString(""), fastPingAttackLimit);
        settings.set(CounterResetTask.decodeString(""), fastPingAttackMillis);
        settings.set(CounterResetTask.decodeString(""), slowAttackCheck);
        settings.set(CounterResetTask.decodeString(""), slowAttackLimit);
        settings.set(CounterResetTask.decodeString(""), slowAttackMillis);
        settings.set(CounterResetTask.decodeString(""), samePlayerCheck);
        settings.set(CounterResetTask.decodeString(""), samePlayerLimit);
        settings.set(CounterResetTask.decodeString(""), samePlayerResetMillis);
        settings.set(CounterResetTask.decodeString(""), blacklistDropping);
        settings.set(CounterResetTask.decodeString(""), blacklistDroppingMode.name());
        settings.set(CounterResetTask.decodeString(""), blockDurationMillis);
        settings.set(CounterResetTask.decodeString(""), logsDropping);
        settings.set(CounterResetTask.decodeString(""), logsDroppingMode.name());
        settings.set(CounterResetTask.decodeString(""), logsDroppingInterval);
        settings.set(CounterResetTask.decodeString(""), blacklistingMode.name());
        settings.set(CounterResetTask.decodeString(""), firewallAddCommand);
        settings.set(CounterResetTask.decodeString(""), kickMessage);
        settings.set(CounterResetTask.decodeString(""), firewallSetupCommand1);
        settings.set(CounterResetTask.decodeString(""), firewallSetupCommand2);
        settings.set(CounterResetTask.decodeString(""), firewallSetupCommand3);
        // pingLimits is a HashMap, so entries are written in hash iteration order, not the order
        // they had in the file.
        List<String> list = new ArrayList<>(pingLimits.size());
        for (Map.Entry<Integer, Integer> entry : pingLimits.entrySet()) {
            list.add(entry.getKey() + CounterResetTask.decodeString("") + entry.getValue());
        }
        settings.set(CounterResetTask.decodeString(""), list);
        settings.set(CounterResetTask.decodeString(""), samePlayerBlacklist);
        settings.set(CounterResetTask.decodeString(""), strangePlayerCheck);
        settings.set(CounterResetTask.decodeString(""), strangePlayerLimit);
        settings.set(CounterResetTask.decodeString(""), strictMode);
        // Always written minimum first, so the file holds the bounds in ascending order after any
        // save.
        settings.set(CounterResetTask.decodeString(""),
                pingVerificationMin + CounterResetTask.decodeString("") + pingVerificationMax);
        settings.set(CounterResetTask.decodeString(""), pingVerificationDescription);
        settings.set(CounterResetTask.decodeString(""), pingVerificationText);
        settings.set(CounterResetTask.decodeString(""), pingVerificationDoneText);
        try {
            // The save runs only after every set call has succeeded, so an exception during the
            // set calls leaves the file on disk untouched.
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(settings, configFile);
        } catch (Exception ex) {
            throw new RuntimeException(CounterResetTask.decodeString(""), ex);
        }
    }

    /**
     * Reparses from disk first so that external edits to the file take effect. Then loadSettings
     * fills the fields and saveSettings writes them back, which stores values like the ping bounds
     * in their ascending form. Unlike initialize, it does not recreate a missing file; loading a
     * missing file throws, and that exception is wrapped.
     */
    public static void reload() {
        try {
            settings = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (Exception ex) {
            throw new RuntimeException(CounterResetTask.decodeString(""), ex);
        }
        loadSettings();
        saveSettings();
    }

    /**
     * Replaced on each load by the list the Configuration returns.
     */
    public static List<String> checkedServers;

    public static String firewallAddCommand;
    public static boolean analyticsEnabled;
    public static boolean secondaryCheckEnabled;
    public static long autoWhitelistMillis;
    public static long antiBotDurationMillis;
    public static long throttleMillis;
    public static int alreadyConnectedLimit;
    public static boolean connectionSpoofCheck;
    public static long connectionSpoofMillis;
    public static int connectionSpoofLimit;
    public static int connectionSpoofMaxPing;
    public static int fastConnectionLimit;
    public static long fastConnectionMillis;
    public static int fastAttackLimit;
    public static long fastAttackMillis;
    public static int fastPingAttackLimit;
    public static long fastPingAttackMillis;
    public static boolean slowAttackCheck;
    public static int slowAttackLimit;
    public static long slowAttackMillis;
    public static boolean samePlayerCheck;
    public static int samePlayerLimit;
    public static long samePlayerResetMillis;
    public static boolean blacklistDropping;
    public static BotSentryBlacklistDroppingMode blacklistDroppingMode;
    public static long blockDurationMillis;
    public static boolean logsDropping;
    public static BotSentryLogsDroppingMode logsDroppingMode;
    public static long logsDroppingInterval;
    public static BotSentryBlacklistingMode blacklistingMode;
    public static String kickMessage;
    public static String firewallSetupCommand1;
    public static String firewallSetupCommand2;
    public static String firewallSetupCommand3;
    /**
     * Integer keys map to integer limits, parsed from the two-part list entries in loadSettings. A
     * new map is assigned on every load, so references held elsewhere keep the old contents.
     */
    public static Map<Integer, Integer> pingLimits;
    public static boolean samePlayerBlacklist;
    public static boolean strangePlayerCheck;
    public static int strangePlayerLimit;
    public static boolean strictMode;
    public static int pingVerificationMin;
    public static int pingVerificationMax;
    public static boolean pingVerificationDescription;
    public static String pingVerificationText;
    public static String pingVerificationDoneText;

    /**
     * Raw-typed synchronized collections accept any element type, so nothing here checks the
     * element type at compile time.
     */
    public static final Collection verificationChainAddresses = Collections.synchronizedCollection(new ArrayList<>(10));
    public static final Collection blockedNames = Collections.synchronizedCollection(new ArrayList<>(100));

    /**
     * A plain ArrayList with no synchronized wrapper; threads that share it have to coordinate
     * access themselves.
     */
    public static final Collection cachedEntries = new ArrayList<>(100);

    /**
     * Not final, so it can be reassigned; a replacement map is synchronized only if it is wrapped
     * again.
     */
    public static Map<String, Integer> requiredPings = Collections.synchronizedMap(new HashMap<>(100, 0.85f));
    /**
     * LinkedHashMap keeps keys in insertion order, which iteration over this map follows.
     */
    public static final Map<String, Integer> pingCounts = Collections.synchronizedMap(new LinkedHashMap<>(100, 0.85f));
    /**
     * Each value pairs a long with an int in a single Map.Entry, keyed by a string.
     */
    public static final Map<String, Map.Entry<Long, Integer>> fastConnectionRecords = Collections.synchronizedMap(new HashMap<>(100, 0.85f));
    public static final List<Map.Entry<String, Long>> fastPingAttackPings = Collections.synchronizedList(new ArrayList<>(100));
    /**
     * Holds PendingConnection objects together with a long value, so entries keep those connection
     * objects reachable until they are removed.
     */
    public static final List<Map.Entry<PendingConnection, Long>> fastAttackConnections = Collections.synchronizedList(new ArrayList<>(100));
    public static final Map<UUID, Long> slowAttackPlayers = Collections.synchronizedMap(new HashMap<>(100, 0.85f));
    public static final Map<String, List<Map.Entry<String, String>>> samePlayerCommands = Collections.synchronizedMap(new HashMap<>(100, 0.85f));
    public static final Collection pluginMessageSenders = Collections.synchronizedList(new ArrayList<>(100));
    public static final Collection settingsSenders = Collections.synchronizedList(new ArrayList<>(100));
    public static final Collection connectionSpoofPlayers = Collections.synchronizedList(new ArrayList<>(100));
    public static final Collection chainAddresses = Collections.synchronizedCollection(new ArrayList<>(100));
    /**
     * Each value groups an int with two longs, keyed by a string. The field is not final, like
     * requiredPings.
     */
    public static Map<String, Triple<Integer, Long, Long>> pingLimitRecords = Collections.synchronizedMap(new HashMap<>(100, 0.85f));
    /**
     * Each value pairs a list of strings with an int, keyed by a string.
     */
    public static Map<String, Pair<List<String>, Integer>> strangePlayerNames = Collections.synchronizedMap(new HashMap<>(100, 0.85f));

    /**
     * Not assigned anywhere in this class.
     */
    public static String osName;

    /**
     * These flags and counters are plain static primitives that are neither volatile nor guarded
     * by a lock here. Any cross-thread visibility or atomic increment depends on how callers use
     * them.
     */
    public static boolean underAttack;
    public static boolean attackNotified;
    public static boolean lockdownActive;
    public static int connectionsThisSecond;
    public static int pingsThisSecond;
    public static int joinsThisSecond;
    public static int blockedThisSecond;
    public static int totalConnections;
    public static int totalJoins;
    public static int totalPings;
    public static int totalBlocked;
    public static int peakConnections;
    /**
     * Both start at 0 until something assigns them.
     */
    public static long lastAttackTime;
    public static long lastResetTime;

    /**
     * Filled by the last reads in loadSettings, and not written back by saveSettings.
     */
    public static boolean filterProxyLog;
    public static long blacklistDroppingInterval;
    public static boolean consoleBlacklistedCount;
    public static String firewallRemoveCommand;

    /**
     * Like pendingFirewallAdds, iterating over it requires holding the collection's own lock.
     */
    public static final Collection<String> pendingFirewallRemoves = Collections.synchronizedCollection(new ArrayList<>(10));
    /**
     * Keyed by player UUID. Being an ArrayList underneath, it allows the same UUID to be added
     * twice.
     */
    public static final Collection<UUID> notificationPlayers = Collections.synchronizedCollection(new ArrayList<>(10));
    /**
     * Raw-typed synchronized map, so keys and values are unchecked at compile time.
     */
    public static final Map counterMap = Collections.synchronizedMap(new HashMap<>(100, 0.85f));

    /**
     * Runtime state that loadSettings does not read and saveSettings does not write. Each field
     * starts at false or 0 and is changed only by code outside this class.
     */
    public static boolean antiBotEnabled;
    public static boolean silent;
    public static boolean zeroCountShown;
    public static int abortedConnections;
    public static int connectionsPerSecond;
    public static int counterA;
    public static int counterB;
    public static int connectionSpoofStrikes;
    public static int newlyBlacklisted;
    public static int chainPings;
    public static int verificationChainPings;
    public static int chainLength;
    public static int slowAttackStrikes;
    public static int verificationChainLength;
    /**
     * Both start at 0 until something assigns them.
     */
    public static long throttleEndMillis;
    public static long antiBotEnabledMillis;
}
