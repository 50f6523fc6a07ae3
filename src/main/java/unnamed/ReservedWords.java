/*
 * Keeps a plugin's YAML settings as public static fields that the rest of the program reads
 * directly. init resolves the settings file in the plugin's data folder, copies a bundled default
 * out of the jar if the file is absent, and parses it into the shared config tree. loadValues
 * fills the message and list fields from that in-memory tree, save writes a set of fields back
 * into it and persists the whole tree, and reload re-reads the disk file, then calls loadValues
 * and save in that order. The config and configFile statics are set by init, so init must run
 * before the others or they dereference null.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Static-only holder: the private constructor blocks instances, and every value lives in
 * class-level fields.
 */
public final class ReservedWords {

    /**
     * Of these string fields, only messageText and the Keyword-named ones besides none here are
     * assigned in this class; save reads them and writes them under decoded keys, so they stay
     * null unless other code sets them.
     */
    public static String messageText, interfaceKeyword, staticKeyword, nativeKeyword
            , whileKeyword, privateKeyword, assertKeyword, importKeyword, volatileKeyword
            , implementsKeyword, extendsKeyword, booleanKeyword, continueKeyword
            , protectedKeyword, finallyKeyword,  returnKeyword, transientKeyword
            , strictfpKeyword, constKeyword, charKeyword, forKeyword, nullKeyword
            , finalKeyword, ifKeyword, longKeyword, newKeyword, doKeyword, superKeyword
            , classKeyword, byteKeyword, breakKeyword, trueKeyword, shortKeyword, enumKeyword
            , intKeyword, publicKeyword;

    /**
     * These four are both read by loadValues and written back by save, so a reload round-trips
     * them through the file unchanged.
     */
    public static String attackTitle, attackMessage, blacklistMessage, whitelistedMessage;

    /**
     * Single-line texts filled by loadValues through getString; save does not write them back, so
     * in-memory edits to them are not persisted.
     */
    public static String noPermissionMessage, usageMessage, playerOnlyMessage, invalidUsageMessage
            , addedMessage, removedMessage, missingAddressMessage, alreadyBlacklistedMessage
            , blacklistedMessage, missingIpMessage, notBlacklistedMessage, unblacklistedMessage
            , invalidPageMessage, invalidNumberMessage, blacklistEntry, blacklistPageNotFoundMessage
            , whitelistEntry, whitelistPageNotFoundMessage, missingArgumentMessage, clearedMessage
            , logsDroppedMessage, alreadyEnabledMessage, alreadyDisabledMessage, infoMessage
            , blacklistedRefusalMessage, throttleMessage, pingVerificationKickMessage, blacklistedKickMessage
            , blacklistKickMessage, recheckKickMessage, kickMessage, adminMessage, burstMessage
            , blacklistedCountMessage, adminEnableMessage, adminEnableSilentMessage, playerEnableMessage
            , playerEnableSilentMessage, adminDisableMessage, adminDisableSilentMessage
            , playerDisableMessage, playerDisableSilentMessage;

    /**
     * Multi-line texts read with getStringList, one element per line, and not written back by
     * save.
     */
    public static List<String> statusLines, enableMessages, disableMessages, blacklistHeader
            , blacklistFooter, whitelistHeader, whitelistFooter;

    /**
     * Lists written out by save; nothing in this class loads them.
     */
    public static List<String> switchKeywords, instanceofKeywords, gotoKeywords, caseKeywords
            , catchKeywords, throwsKeywords, throwKeywords, tryKeywords, packageKeywords
            , thisKeywords, doubleKeywords;

    /**
     * Parsed YAML tree, replaced wholesale by init and reload and mutated in place by save before
     * it is persisted.
     */
    private static Configuration config;
    /**
     * Set once by init; save and loadValues check its existence first and do nothing if the file
     * has gone.
     */
    private static File configFile;

    /**
     * Only creates the file when it is missing, so a file the user edited is never overwritten
     * here; every failure surfaces as an unchecked RuntimeException, which aborts startup.
     */
    public static void init(Plugin plugin) {

        // The same decoded name serves as the jar resource path, so the bundled default and the
        // disk copy share one name.
        configFile = new File(plugin.getDataFolder(), ConnectionTimeoutTask.decodeString("p\037n\011|\035x\0113\003p\026"));

        // On first run, copy the bundled default file out of the plugin jar
        if (!configFile.exists()) {

            // mkdirs is attempted only when the folder is missing; a false result means the folder
            // could not be created, and the copy below would fail without it.
            if (!configFile.getParentFile().exists()) {
                if (!configFile.getParentFile().mkdirs()) {
                    throw new RuntimeException(LogFileWriter.decode(""));
                }
            }
            // Hand-written equivalent of try-with-resources: the stream is closed in finally, and
            // a close failure is attached to the first error rather than hiding it.
            try {
                InputStream is = plugin.getClass().getClassLoader().getResourceAsStream(ConnectionTimeoutTask.decodeString("p\037n\011|\035x\0113\003p\026"));
                // Holds the error from the copy block so the finally clause knows whether to
                // suppress a close failure or let it propagate.
                Throwable throwable = null;

                try {
                    if (is != null) {
                        // REPLACE_EXISTING keeps the copy from throwing FileAlreadyExistsException
                        // if the file appears between the exists check and this call.
                        Files.copy(is, Paths.get(configFile.toURI()), StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        // Thrown when the jar carries no such resource; the catch below records
                        // and rethrows it, and the finally clause skips closing because the stream
                        // is null.
                        throw new RuntimeException(LogFileWriter.decode(""));
                    }
                } catch (Throwable throwable1) {
                    throwable = throwable1;
                    // Precise rethrow lets this compile, since the block can only throw
                    // IOException or unchecked exceptions.
                    throw throwable1;

                } finally {
                    // Closing only happens for a non-null stream.
                    if (is != null) {
                        if (throwable != null) {
                            try {
                                is.close();
                            } catch (Throwable throwable1) {
                                // Keeps the copy error as the primary one and records the close
                                // error on it.
                                throwable.addSuppressed(throwable1);
                            }
                        } else {
                            // On the success path a close failure is an IOException that reaches
                            // the wrapper below.
                            is.close();
                        }
                    }
                }
            } catch (IOException e) {
                // Wraps IOExceptions from the copy or the close; RuntimeExceptions raised above
                // pass through untouched.
                throw new RuntimeException(ConnectionTimeoutTask.decodeString(""), e);
            }
        }
        try {
            // Runs whether or not the file was just created, so config always reflects the disk
            // file after init returns normally.
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (Exception e) {
            throw new RuntimeException(LogFileWriter.decode(""), e);
        }
    }

    /**
     * Pushes field values into the in-memory tree and then rewrites the whole file, so keys not
     * set here are saved too with whatever values config currently holds.
     */
    public static void save() {
        // If the file was removed after init, nothing is written and the file is not recreated.
        if (!configFile.exists()) return;

        // Each set only changes the in-memory tree; nothing reaches disk until the provider save
        // call at the end.
        config.set(ConnectionTimeoutTask.decodeString(""), continueKeyword);
        config.set(LogFileWriter.decode(""), volatileKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), nullKeyword);
        config.set(LogFileWriter.decode(""), packageKeywords);
        config.set(ConnectionTimeoutTask.decodeString(""), instanceofKeywords);
        config.set(LogFileWriter.decode(""), switchKeywords);
        config.set(ConnectionTimeoutTask.decodeString(""), tryKeywords);
        config.set(LogFileWriter.decode(""), shortKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), gotoKeywords);
        config.set(LogFileWriter.decode(""), booleanKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), thisKeywords);
        config.set(LogFileWriter.decode(""), assertKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), doubleKeywords);
        config.set(LogFileWriter.decode(""), strictfpKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), caseKeywords);
        config.set(LogFileWriter.decode(""), extendsKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), nativeKeyword);
        config.set(LogFileWriter.decode(""), forKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), implementsKeyword);
        config.set(LogFileWriter.decode(""), importKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), doKeyword);
        config.set(LogFileWriter.decode(""), blacklistMessage);
        config.set(ConnectionTimeoutTask.decodeString(""), intKeyword);
        config.set(LogFileWriter.decode(""), messageText);
        config.set(ConnectionTimeoutTask.decodeString(""), privateKeyword);
        config.set(LogFileWriter.decode(""), enumKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), classKeyword);
        config.set(LogFileWriter.decode(""), interfaceKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), staticKeyword);
        config.set(LogFileWriter.decode(""), throwKeywords);
        config.set(ConnectionTimeoutTask.decodeString(""), transientKeyword);
        config.set(LogFileWriter.decode(""), returnKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), trueKeyword);
        config.set(LogFileWriter.decode(""), whileKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), breakKeyword);
        config.set(LogFileWriter.decode(""), publicKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), charKeyword);
        config.set(LogFileWriter.decode(""), superKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), whitelistedMessage);
        config.set(LogFileWriter.decode(""), finallyKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), constKeyword);
        config.set(LogFileWriter.decode(""), longKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), ifKeyword);
        config.set(LogFileWriter.decode(""), newKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), protectedKeyword);
        config.set(LogFileWriter.decode(""), throwsKeywords);
        config.set(ConnectionTimeoutTask.decodeString(""), catchKeywords);
        config.set(LogFileWriter.decode(""), byteKeyword);
        config.set(ConnectionTimeoutTask.decodeString(""), finalKeyword);
        config.set(LogFileWriter.decode(""), attackMessage);
        config.set(ConnectionTimeoutTask.decodeString(""), attackTitle);

        try {
            // Serialises the entire tree, overwriting the file's previous contents and layout.
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, configFile);
        } catch (Exception e) {
            throw new RuntimeException(LogFileWriter.decode(""), e);
        }
    }

    /**
     * Reads from the already parsed tree, not from disk, so values reflect the last init or
     * reload; if the file is missing, the fields keep their previous values.
     */
    public static void loadValues() {
        if (!configFile.exists()) return;

        // Each key is a decoded string; the two decoders are interleaved, and each lookup stands
        // alone, so the order of these assignments has no effect.
        noPermissionMessage = config.getString(ConnectionTimeoutTask.decodeString("\024rWm\037o\027t\011n\023r\0240\027x\011n\033z\037"));
        usageMessage = config.getString(LogFileWriter.decode("$Y0M4\007<O\"Y0M4"));
        playerOnlyMessage = config.getString(ConnectionTimeoutTask.decodeString("\012q\033d\037oWr\024q\0030\027x\011n\033z\037"));
        // List keys use getStringList, so each entry becomes one element, and the field holds a
        // list rather than a single line.
        statusLines = config.getStringList(LogFileWriter.decode("Y%K%_\"\007=C?O\""));
        enableMessages = config.getStringList(ConnectionTimeoutTask.decodeString("\037s\033\177\026xWp\037n\011|\035x\011"));
        disableMessages = config.getStringList(LogFileWriter.decode("N8Y0H=O|G4Y\"K6O\""));
        blacklistHeader = config.getStringList(ConnectionTimeoutTask.decodeString("\177\026|\031v\026t\011iWu\037|\036x\010"));
        invalidUsageMessage = config.getString(LogFileWriter.decode("8D'K=C5\007$Y0M4\007<O\"Y0M4"));
        blacklistFooter = config.getStringList(ConnectionTimeoutTask.decodeString("\177\026|\031v\026t\011iW{\025r\016x\010"));
        addedMessage = config.getString(LogFileWriter.decode("0N5O5\007<O\"Y0M4"));
        whitelistHeader = config.getStringList(ConnectionTimeoutTask.decodeString("j\022t\016x\026t\011iWu\037|\036x\010"));
        removedMessage = config.getString(LogFileWriter.decode("#O<E'O5\007<O\"Y0M4"));
        whitelistFooter = config.getStringList(ConnectionTimeoutTask.decodeString("j\022t\016x\026t\011iW{\025r\016x\010"));
        missingAddressMessage = config.getString(LogFileWriter.decode("<C\"Y8D6\0070N5X4Y\"\007<O\"Y0M4"));
        alreadyBlacklistedMessage = config.getString(ConnectionTimeoutTask.decodeString("\033q\010x\033y\0030\030q\033~\021q\023n\016x\0360\027x\011n\033z\037"));
        blacklistedMessage = config.getString(LogFileWriter.decode("3F0I:F8Y%O5\007<O\"Y0M4"));
        missingIpMessage = config.getString(ConnectionTimeoutTask.decodeString("p\023n\011t\024zWt\0120\027x\011n\033z\037"));
        notBlacklistedMessage = config.getString(LogFileWriter.decode("?E%\0073F0I:F8Y%O5\007<O\"Y0M4"));
        unblacklistedMessage = config.getString(ConnectionTimeoutTask.decodeString("\017s\030q\033~\021q\023n\016x\0360\027x\011n\033z\037"));
        invalidPageMessage = config.getString(LogFileWriter.decode("C?\\0F8N|Z0M4\007<O\"Y0M4"));
        invalidNumberMessage = config.getString(ConnectionTimeoutTask.decodeString("t\024k\033q\023yWs\017p\030x\0100\027x\011n\033z\037"));
        // One of the fields that save later writes back, so its value survives a reload cycle.
        blacklistMessage = config.getString(LogFileWriter.decode("3F0I:F8Y%\007<O\"Y0M4"));
        blacklistEntry = config.getString(ConnectionTimeoutTask.decodeString("\030q\033~\021q\023n\0160\037s\016o\003"));
        blacklistPageNotFoundMessage = config.getString(LogFileWriter.decode("H=K2A=C\"^|Z0M4\007?E%\0077E$D5\007<O\"Y0M4"));
        whitelistEntry = config.getString(ConnectionTimeoutTask.decodeString("\015u\023i\037q\023n\0160\037s\016o\003"));
        whitelistPageNotFoundMessage = config.getString(LogFileWriter.decode("]9C%O=C\"^|Z0M4\007?E%\0077E$D5\007<O\"Y0M4"));
        missingArgumentMessage = config.getString(ConnectionTimeoutTask.decodeString("p\023n\011t\024zW|\010z\017p\037s\0160\027x\011n\033z\037"));
        clearedMessage = config.getString(LogFileWriter.decode("2F4K#O5\007<O\"Y0M4"));
        logsDroppedMessage = config.getString(ConnectionTimeoutTask.decodeString("q\025z\0110\036o\025m\012x\0360\027x\011n\033z\037"));
        alreadyEnabledMessage = config.getString(LogFileWriter.decode("0F#O0N(\0074D0H=O5\007<O\"Y0M4"));
        alreadyDisabledMessage = config.getString(ConnectionTimeoutTask.decodeString("|\026o\037|\036dWy\023n\033\177\026x\0360\027x\011n\033z\037"));
        infoMessage = config.getString(LogFileWriter.decode("C?L>\007<O\"Y0M4"));
        blacklistedRefusalMessage = config.getString(ConnectionTimeoutTask.decodeString("\027|\0020\031r\024s\037~\016t\025s\0110\027x\011n\033z\037"));
        throttleMessage = config.getString(LogFileWriter.decode("^9X>^%F4\007<O\"Y0M4"));
        pingVerificationKickMessage = config.getString(ConnectionTimeoutTask.decodeString("\034t\024|\0260\011i\010t\021x\011"));
        blacklistedKickMessage = config.getString(LogFileWriter.decode("H=K2A=C\"^4N|A8I:\007<O\"Y0M4"));
        blacklistKickMessage = config.getString(ConnectionTimeoutTask.decodeString("\177\026|\031v\026t\011iWv\023~\0210\027x\011n\033z\037"));
        recheckKickMessage = config.getString(LogFileWriter.decode("X4I9O2A|A8I:\007<O\"Y0M4"));
        // Also written back by save, like the other three fields declared alongside it.
        whitelistedMessage = config.getString(ConnectionTimeoutTask.decodeString("\036x\034|\017q\0160\027x\011n\033z\037"));
        kickMessage = config.getString(LogFileWriter.decode("A8I:\007<O\"Y0M4"));
        adminMessage = config.getString(ConnectionTimeoutTask.decodeString("\033y\027t\0240\027x\011n\033z\037"));
        burstMessage = config.getString(LogFileWriter.decode("3_#Y%\007<O\"Y0M4"));
        blacklistedCountMessage = config.getString(ConnectionTimeoutTask.decodeString("\022r\011iW{\025o\027|\016"));
        adminEnableMessage = config.getString(LogFileWriter.decode("K5G8D|O?K3F4\007<O\"Y0M4"));
        adminEnableSilentMessage = config.getString(ConnectionTimeoutTask.decodeString("\033y\027t\0240\037s\033\177\026xWn\023q\037s\0160\027x\011n\033z\037"));
        playerEnableMessage = config.getString(LogFileWriter.decode("!F0S4X|O?K3F4\007<O\"Y0M4"));
        playerEnableSilentMessage = config.getString(ConnectionTimeoutTask.decodeString("m\026|\003x\0100\037s\033\177\026xWn\023q\037s\0160\027x\011n\033z\037"));
        adminDisableMessage = config.getString(LogFileWriter.decode("0N<C?\0075C\"K3F4\007<O\"Y0M4"));
        adminDisableSilentMessage = config.getString(ConnectionTimeoutTask.decodeString("|\036p\023sWy\023n\033\177\026xWn\023q\037s\0160\027x\011n\033z\037"));
        // attackMessage and attackTitle are likewise persisted again by save after each reload.
        attackMessage = config.getString(LogFileWriter.decode("K%^0I:\007<O\"Y0M4"));
        attackTitle = config.getString(ConnectionTimeoutTask.decodeString("|\016i\033~\0210\016t\016q\037"));
        playerDisableMessage = config.getString(ConnectionTimeoutTask.decodeString("m\026|\003x\0100\036t\011|\030q\0370\027x\011n\033z\037"));
        playerDisableSilentMessage = config.getString(ConnectionTimeoutTask.decodeString("\012q\033d\037oWy\023n\033\177\026xWn\023q\037s\0160\027x\011n\033z\037"));
    }

    /**
     * Private so the class cannot be instantiated.
     */
    private ReservedWords() {
    }

    /**
     * Order matters: load first so loadValues sees the current file, then save so the round-trip
     * fields are written back. Unlike init, a missing file is not recreated: the load fails and is
     * wrapped in a RuntimeException.
     */
    public static void reload() {
        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (Exception e) {
            throw new RuntimeException(LogFileWriter.decode(""), e);
        }
        // Runs only after a successful parse, so a broken file leaves every field at its old
        // value.
        loadValues();
        save();
    }
}
