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

public final class BotSentryConfig {
    public static final Collection<String> pendingJoins = Collections.synchronizedCollection(new ArrayList<>(10));

    private BotSentryConfig() {
    }

    private static Configuration settings;
    private static File configFile;

    public static void initialize(Plugin plugin) {
        configFile = new File(plugin.getDataFolder(), CounterResetTask.decodeString("*('!  g>$+"));
        if (!configFile.exists()) {
            if (!configFile.getParentFile().exists()) {
                if (!configFile.getParentFile().mkdirs()) {
                    throw new RuntimeException(CounterResetTask.decodeString(""));
                }
            }
            try (InputStream is = plugin.getClass().getClassLoader().getResourceAsStream(CounterResetTask.decodeString("*('!  g>$+"))) {
                if (is == null) {
                    throw new RuntimeException(CounterResetTask.decodeString(""));
                }
                Files.copy(is, Paths.get(configFile.toURI()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                throw new RuntimeException(CounterResetTask.decodeString(""), ex);
            }
        }
        try {
            settings = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (Exception ex) {
            throw new RuntimeException(CounterResetTask.decodeString(""), ex);
        }
    }

    public static void loadSettings() {
        if (!configFile.exists()) {
            return;
        }
        allowedHosts = settings.getStringList(CounterResetTask.decodeString("$!\"*,,#d4,5?\";4"));
        ignoreLocal = settings.getBoolean(CounterResetTask.decodeString("&'&%>=.*4"));
        secondaryCheckEnabled = settings.getBoolean(CounterResetTask.decodeString(""));
        pingTimeoutMillis = settings.getLong(CounterResetTask.decodeString("&<3&j>/ 3,+ 4=j=.$\""));
        retryDelay = settings.getLong(CounterResetTask.decodeString("&'3 j+(=j-2;&=.&)"));
        banDurationMillis = settings.getLong(CounterResetTask.decodeString("3!5&3=+,j=.$\""));
        joinsPerSecond = settings.getInt(CounterResetTask.decodeString("&%5,&->d$&)'\"*3,#d+ * 3"));
        verifyOnlineMode = settings.getBoolean(CounterResetTask.decodeString("*('),$=.&)d49(&!d$!\"*,"));
        checkIntervalMillis = settings.getLong(CounterResetTask.decodeString("$&)'\"*3 ('j:7&(/j=.$\""));
        maxAttempts = settings.getInt(CounterResetTask.decodeString("*('),$=.&)d49(&!d+ * 3"));
        floodThreshold = settings.getInt(CounterResetTask.decodeString("$&)'\"*3 ('j:7&(/j$&1j9.' "));
        minConnections = settings.getInt(CounterResetTask.decodeString("!(4=j*('),$=.&)d+ * 3"));
        windowMillis = settings.getLong(CounterResetTask.decodeString("/&:3d$&)'\"*3 ('j=.$\""));
        strikeThreshold = settings.getInt(CounterResetTask.decodeString("!(4=j(3=&*,d+ * 3"));
        resetWindowMillis = settings.getLong(CounterResetTask.decodeString("/&:3d&=3($\"j=.$\""));
        maxConnectionsPerHost = settings.getInt(CounterResetTask.decodeString("/&:3d7 ).j(3=&*,d+ * 3"));
        reconnectWindowMillis = settings.getLong(CounterResetTask.decodeString("!(4=j9.' d&=3($\"j=.$\""));
        retryEnabled = settings.getBoolean(CounterResetTask.decodeString("4%(>j(3=&*,d$!\"*,"));
        connectionLimit = settings.getInt(CounterResetTask.decodeString("4%(>j(3=&*,d+ * 3"));
        timeoutMillis = settings.getLong(CounterResetTask.decodeString(":+&0d&=3($\"j=.$\""));
        dropUnverified = settings.getBoolean(CounterResetTask.decodeString("4(*,j9+(>,5d$!\"*,"));
        doLimit = settings.getInt(CounterResetTask.decodeString("4(*,j9+(>,5d+ * 3"));
        graceMillis = settings.getLong(CounterResetTask.decodeString(":&$\"d7%&0\";j;\":\"=j=.$\""));
        checkEnabled = settings.getBoolean(CounterResetTask.decodeString("++($\"+ 4=j-5&79.' "));
        blacklistDroppingMode = BotSentryBlacklistDroppingMode.get(settings.getString(CounterResetTask.decodeString("%%&*,%.:3d#;(97 ).j$(-\"")));
        blockDurationMillis = settings.getLong(CounterResetTask.decodeString(""));
        sendAlerts = settings.getBoolean(CounterResetTask.decodeString("+& :j-5&79.' "));
        logsDroppingMode = BotSentryLogsDroppingMode.get(settings.getString(CounterResetTask.decodeString("%(.4d#;(97 ).j$(-\"")));
        cooldownMillis = settings.getLong(CounterResetTask.decodeString("%(.4d#;(97 ).j )=\";1(+"));
        blacklistingMode = BotSentryBlacklistingMode.get(settings.getString(CounterResetTask.decodeString("%%&*,%.:3 ).j$(-\"")));
        hostFormat = settings.getString(CounterResetTask.decodeString("/.;\">&%+d&-#d$&*$&'#"));
        kickMessage = settings.getString(CounterResetTask.decodeString(""));
        serverName = settings.getString(CounterResetTask.decodeString("/.;\">&%+d4,3<7d$&*$&'#dv"));
        verifyMessage = settings.getString(CounterResetTask.decodeString("/.;\">&%+d4,3<7d$&*$&'#du"));
        logFileName = settings.getString(CounterResetTask.decodeString("/.;\">&%+d4,3<7d$&*$&'#dt"));
        portLimits = new HashMap<>(16);
        for (String string : settings.getStringList(CounterResetTask.decodeString("7 ).j%.$.=4"))) {
            String[] array = string.split(CounterResetTask.decodeString("}"));
            int key = Integer.parseInt(array[0]);
            int value = Integer.parseInt(array[1]);
            portLimits.put(key, value);
        }
        logEnabled = settings.getBoolean(CounterResetTask.decodeString("4(*,j9+(>,5d%%&*,%.:3"));
        useRegex = settings.getBoolean(CounterResetTask.decodeString(":3;&' ,j9+(>,5d$!\"*,"));
        forgivenessCount = settings.getInt(CounterResetTask.decodeString(":3;&' ,j9+(>,5d+ * 3"));
        strictMode = settings.getBoolean(CounterResetTask.decodeString("$!& )d$!\"*,d4=5 $=j$(-\""));
        // stored as a pair of bounds; the order in the file does not matter
        String[] array = settings.getString(CounterResetTask.decodeString("7 ).j?\";./.*&=.&)d5().\""))
                .split(CounterResetTask.decodeString("j"));
        int min = Integer.parseInt(array[(0)]);
        int max = Integer.parseInt(array[1]);
        minimumLimit = Math.min(min, max);
        maxThreshold = Math.max(min, max);
        notifyAdmins = settings.getBoolean(CounterResetTask.decodeString("7 ).j?\";./.*&=.&)d#,4*5 7=.&)"));
        broadcastMessage = settings.getString(CounterResetTask.decodeString("9.' d1,5 ! $(3 ('j-\":$;.93 ('j=\"13"));
        fallbackMessage = settings.getString(CounterResetTask.decodeString("9.' d1,5 ! $(3 ('j-\":$;.93 ('j-('\""));
        intervalMinutes = settings.getLong(CounterResetTask.decodeString("%%&*,%.:3d#;(97 ).j )=\";1(+"));
        pingCommand = settings.getString(CounterResetTask.decodeString("! 5,0(+%j;\"$(?\"d$&*$&'#"));
        logDrops = settings.getBoolean(CounterResetTask.decodeString("$&):(%\"d%%&*,%.:3,#d$&2'3"));
        blockProxies = settings.getBoolean(CounterResetTask.decodeString("/.%3,5d7;(1>d+& "));
    }

    public static void saveSettings() {
        if (!configFile.exists()) {
            return;
        }
        settings.set(CounterResetTask.decodeString(""), allowedHosts);
        settings.set(CounterResetTask.decodeString(""), ignoreLocal);
        settings.set(CounterResetTask.decodeString(""), secondaryCheckEnabled);
        settings.set(CounterResetTask.decodeString(""), pingTimeoutMillis);
        settings.set(CounterResetTask.decodeString(""), retryDelay);
        settings.set(CounterResetTask.decodeString(""), banDurationMillis);
        settings.set(CounterResetTask.decodeString(""), joinsPerSecond);
        settings.set(CounterResetTask.decodeString(""), verifyOnlineMode);
        settings.set(CounterResetTask.decodeString(""), checkIntervalMillis);
        settings.set(CounterResetTask.decodeString(""), maxAttempts);
        settings.set(CounterResetTask.decodeString(""), floodThreshold);
        settings.set(CounterResetTask.decodeString(""), minConnections);
        settings.set(CounterResetTask.decodeString(""), windowMillis);
        settings.set(CounterResetTask.decodeString(""), strikeThreshold);
        settings.set(CounterResetTask.decodeString(""), resetWindowMillis);
        settings.set(CounterResetTask.decodeString(""), maxConnectionsPerHost);
        settings.set(CounterResetTask.decodeString(""), reconnectWindowMillis);
        settings.set(CounterResetTask.decodeString(""), retryEnabled);
        settings.set(CounterResetTask.decodeString(""), connectionLimit);
        settings.set(CounterResetTask.decodeString(""), timeoutMillis);
        settings.set(CounterResetTask.decodeString(""), dropUnverified);
        settings.set(CounterResetTask.decodeString(""), doLimit);
        settings.set(CounterResetTask.decodeString(""), graceMillis);
        settings.set(CounterResetTask.decodeString(""), checkEnabled);
        settings.set(CounterResetTask.decodeString(""), blacklistDroppingMode.name());
        settings.set(CounterResetTask.decodeString(""), blockDurationMillis);
        settings.set(CounterResetTask.decodeString(""), sendAlerts);
        settings.set(CounterResetTask.decodeString(""), logsDroppingMode.name());
        settings.set(CounterResetTask.decodeString(""), cooldownMillis);
        settings.set(CounterResetTask.decodeString(""), blacklistingMode.name());
        settings.set(CounterResetTask.decodeString(""), hostFormat);
        settings.set(CounterResetTask.decodeString(""), kickMessage);
        settings.set(CounterResetTask.decodeString(""), serverName);
        settings.set(CounterResetTask.decodeString(""), verifyMessage);
        settings.set(CounterResetTask.decodeString(""), logFileName);
        List<String> list = new ArrayList<>(portLimits.size());
        for (Map.Entry<Integer, Integer> entry : portLimits.entrySet()) {
            list.add(entry.getKey() + CounterResetTask.decodeString("") + entry.getValue());
        }
        settings.set(CounterResetTask.decodeString(""), list);
        settings.set(CounterResetTask.decodeString(""), logEnabled);
        settings.set(CounterResetTask.decodeString(""), useRegex);
        settings.set(CounterResetTask.decodeString(""), forgivenessCount);
        settings.set(CounterResetTask.decodeString(""), strictMode);
        settings.set(CounterResetTask.decodeString(""),
                minimumLimit + CounterResetTask.decodeString("") + maxThreshold);
        settings.set(CounterResetTask.decodeString(""), notifyAdmins);
        settings.set(CounterResetTask.decodeString(""), broadcastMessage);
        settings.set(CounterResetTask.decodeString(""), fallbackMessage);
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(settings, configFile);
        } catch (Exception ex) {
            throw new RuntimeException(CounterResetTask.decodeString(""), ex);
        }
    }

    public static void reload() {
        try {
            settings = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (Exception ex) {
            throw new RuntimeException(CounterResetTask.decodeString(""), ex);
        }
        loadSettings();
        saveSettings();
    }

    public static List<String> allowedHosts;

    public static String hostFormat;
    public static boolean ignoreLocal;
    public static boolean secondaryCheckEnabled;
    public static long pingTimeoutMillis;
    public static long retryDelay;
    public static long banDurationMillis;
    public static int joinsPerSecond;
    public static boolean verifyOnlineMode;
    public static long checkIntervalMillis;
    public static int maxAttempts;
    public static int floodThreshold;
    public static int minConnections;
    public static long windowMillis;
    public static int strikeThreshold;
    public static long resetWindowMillis;
    public static int maxConnectionsPerHost;
    public static long reconnectWindowMillis;
    public static boolean retryEnabled;
    public static int connectionLimit;
    public static long timeoutMillis;
    public static boolean dropUnverified;
    public static int doLimit;
    public static long graceMillis;
    public static boolean checkEnabled;
    public static BotSentryBlacklistDroppingMode blacklistDroppingMode;
    public static long blockDurationMillis;
    public static boolean sendAlerts;
    public static BotSentryLogsDroppingMode logsDroppingMode;
    public static long cooldownMillis;
    public static BotSentryBlacklistingMode blacklistingMode;
    public static String kickMessage;
    public static String serverName;
    public static String verifyMessage;
    public static String logFileName;
    public static Map<Integer, Integer> portLimits;
    public static boolean logEnabled;
    public static boolean useRegex;
    public static int forgivenessCount;
    public static boolean strictMode;
    public static int minimumLimit;
    public static int maxThreshold;
    public static boolean notifyAdmins;
    public static String broadcastMessage;
    public static String fallbackMessage;

    public static final Collection pendingVerifications = Collections.synchronizedCollection(new ArrayList<>(10));
    public static final Collection blockedNames = Collections.synchronizedCollection(new ArrayList<>(100));

    public static final Collection cachedEntries = new ArrayList<>(100);

    public static Map<String, Integer> addressTimestamps = Collections.synchronizedMap(new HashMap<>(100, 0.85f));
    public static final Map<String, Integer> ipHistory = Collections.synchronizedMap(new LinkedHashMap<>(100, 0.85f));
    public static final Map<String, Map.Entry<Long, Integer>> addressRecords = Collections.synchronizedMap(new HashMap<>(100, 0.85f));
    public static final List<Map.Entry<String, Long>> pendingAddresses = Collections.synchronizedList(new ArrayList<>(100));
    public static final List<Map.Entry<PendingConnection, Long>> trustedProxies = Collections.synchronizedList(new ArrayList<>(100));
    public static final Map<UUID, Long> accountHistory = Collections.synchronizedMap(new HashMap<>(100, 0.85f));
    public static final Map<String, List<Map.Entry<String, String>>> hostCounters = Collections.synchronizedMap(new HashMap<>(100, 0.85f));
    public static final Collection suspiciousAddresses = Collections.synchronizedList(new ArrayList<>(100));
    public static final Collection recentJoins = Collections.synchronizedList(new ArrayList<>(100));
    public static final Collection importedAddresses = Collections.synchronizedList(new ArrayList<>(100));
    public static final Collection bannedHosts = Collections.synchronizedCollection(new ArrayList<>(100));
    public static Map<String, Triple<Integer, Long, Long>> connectionCounts = Collections.synchronizedMap(new HashMap<>(100, 0.85f));
    public static Map<String, Pair<List<String>, Integer>> playerHistory = Collections.synchronizedMap(new HashMap<>(100, 0.85f));

    public static String pluginName;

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
    public static long lastAttackTime;
    public static long lastResetTime;

    public static boolean blockProxies;
    public static long intervalMinutes;
    public static boolean logDrops;
    public static String pingCommand;

    public static final Collection<String> pendingIps = Collections.synchronizedCollection(new ArrayList<>(10));
    public static final Collection<UUID> adminUuids = Collections.synchronizedCollection(new ArrayList<>(10));
    public static final Map counterMap = Collections.synchronizedMap(new HashMap<>(100, 0.85f));

    public static boolean antiBotEnabled;
    public static boolean silent;
    public static boolean defaultBlock;
    public static int abortedConnections;
    public static int burstLimit;
    public static int counterA;
    public static int counterB;
    public static int fallbackLimit;
    public static int finalStrikes;
    public static int maxPendingJoins;
    public static int queueSize;
    public static int resetThreshold;
    public static int retryLimit;
    public static int switchThreshold;
    public static long expiryMillis;
    public static long sessionMillis;
}
