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

public final class ReservedWords {

    public static String messageText, interfaceKeyword, staticKeyword, nativeKeyword
            , whileKeyword, privateKeyword, assertKeyword, importKeyword, volatileKeyword
            , implementsKeyword, extendsKeyword, booleanKeyword, continueKeyword
            , protectedKeyword, finallyKeyword,  returnKeyword, transientKeyword
            , strictfpKeyword, constKeyword, charKeyword, forKeyword, nullKeyword
            , finalKeyword, ifKeyword, longKeyword, newKeyword, doKeyword, superKeyword
            , classKeyword, byteKeyword, breakKeyword, trueKeyword, shortKeyword, enumKeyword
            , intKeyword, publicKeyword;

    public static String attackTitle, attackMessage, blacklistMessage, defaultMessage;

    public static String noPermissionMessage, usageMessage, playerOnlyMessage, invalidUsageMessage
            , addedMessage, removedMessage, missingAddressMessage, alreadyBlacklistedMessage
            , blacklistedMessage, missingIpMessage, notBlacklistedMessage, unblacklistedMessage
            , invalidPageMessage, invalidNumberMessage, blacklistEntry, blacklistPageNotFoundMessage
            , whitelistEntry, whitelistPageNotFoundMessage, missingArgumentMessage, clearedMessage
            , logsDroppedMessage, alreadyEnabledMessage, alreadyDisabledMessage, infoMessage
            , maxConnectionsMessage, throttleMessage, finalStrikes, blacklistedKickMessage
            , blacklistKickMessage, recheckKickMessage, kickMessage, adminMessage, burstMessage
            , hostFormat, adminEnableMessage, adminEnableSilentMessage, playerEnableMessage
            , playerEnableSilentMessage, adminDisableMessage, adminDisableSilentMessage
            , playerDisableMessage, playerDisableSilentMessage;

    public static List<String> statusLines, enableMessages, disableMessages, blacklistHeader
            , blacklistFooter, whitelistHeader, whitelistFooter;

    public static List<String> switchKeywords, instanceofKeywords, gotoKeywords, caseKeywords
            , catchKeywords, throwsKeywords, throwKeywords, tryKeywords, packageKeywords
            , thisKeywords, doubleKeywords;

    private static Configuration config;
    private static File configFile;

    public static void init(Plugin plugin) {

        configFile = new File(plugin.getDataFolder(), ConnectionTimeoutTask.decodeString(""));

        // On first run, copy the bundled default file out of the plugin jar
        if (!configFile.exists()) {

            if (!configFile.getParentFile().exists()) {
                if (!configFile.getParentFile().mkdirs()) {
                    throw new RuntimeException(LogFileWriter.decode(""));
                }
            }
            try {
                InputStream is = plugin.getClass().getClassLoader().getResourceAsStream(ConnectionTimeoutTask.decodeString(""));
                Throwable throwable = null;

                try {
                    if (is != null) {
                        Files.copy(is, Paths.get(configFile.toURI()), StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        throw new RuntimeException(LogFileWriter.decode(""));
                    }
                } catch (Throwable throwable1) {
                    throwable = throwable1;
                    throw throwable1;

                } finally {
                    if (is != null) {
                        if (throwable != null) {
                            try {
                                is.close();
                            } catch (Throwable throwable1) {
                                throwable.addSuppressed(throwable1);
                            }
                        } else {
                            is.close();
                        }
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(ConnectionTimeoutTask.decodeString(""), e);
            }
        }
        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (Exception e) {
            throw new RuntimeException(LogFileWriter.decode(""), e);
        }
    }

    public static void save() {
        if (!configFile.exists()) return;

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
        config.set(ConnectionTimeoutTask.decodeString(""), defaultMessage);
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
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, configFile);
        } catch (Exception e) {
            throw new RuntimeException(LogFileWriter.decode(""), e);
        }
    }

    public static void loadValues() {
        if (!configFile.exists()) return;

        noPermissionMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        usageMessage = config.getString(LogFileWriter.decode(""));
        playerOnlyMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        statusLines = config.getStringList(LogFileWriter.decode(""));
        enableMessages = config.getStringList(ConnectionTimeoutTask.decodeString(""));
        disableMessages = config.getStringList(LogFileWriter.decode(""));
        blacklistHeader = config.getStringList(ConnectionTimeoutTask.decodeString(""));
        invalidUsageMessage = config.getString(LogFileWriter.decode(""));
        blacklistFooter = config.getStringList(ConnectionTimeoutTask.decodeString(""));
        addedMessage = config.getString(LogFileWriter.decode(""));
        whitelistHeader = config.getStringList(ConnectionTimeoutTask.decodeString(""));
        removedMessage = config.getString(LogFileWriter.decode(""));
        whitelistFooter = config.getStringList(ConnectionTimeoutTask.decodeString(""));
        missingAddressMessage = config.getString(LogFileWriter.decode(""));
        alreadyBlacklistedMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        blacklistedMessage = config.getString(LogFileWriter.decode(""));
        missingIpMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        notBlacklistedMessage = config.getString(LogFileWriter.decode(""));
        unblacklistedMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        invalidPageMessage = config.getString(LogFileWriter.decode(""));
        invalidNumberMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        blacklistMessage = config.getString(LogFileWriter.decode(""));
        blacklistEntry = config.getString(ConnectionTimeoutTask.decodeString(""));
        blacklistPageNotFoundMessage = config.getString(LogFileWriter.decode(""));
        whitelistEntry = config.getString(ConnectionTimeoutTask.decodeString(""));
        whitelistPageNotFoundMessage = config.getString(LogFileWriter.decode(""));
        missingArgumentMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        clearedMessage = config.getString(LogFileWriter.decode(""));
        logsDroppedMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        alreadyEnabledMessage = config.getString(LogFileWriter.decode(""));
        alreadyDisabledMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        infoMessage = config.getString(LogFileWriter.decode(""));
        maxConnectionsMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        throttleMessage = config.getString(LogFileWriter.decode(""));
        finalStrikes = config.getString(ConnectionTimeoutTask.decodeString(""));
        blacklistedKickMessage = config.getString(LogFileWriter.decode(""));
        blacklistKickMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        recheckKickMessage = config.getString(LogFileWriter.decode(""));
        defaultMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        kickMessage = config.getString(LogFileWriter.decode(""));
        adminMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        burstMessage = config.getString(LogFileWriter.decode(""));
        hostFormat = config.getString(ConnectionTimeoutTask.decodeString(""));
        adminEnableMessage = config.getString(LogFileWriter.decode(""));
        adminEnableSilentMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        playerEnableMessage = config.getString(LogFileWriter.decode(""));
        playerEnableSilentMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        adminDisableMessage = config.getString(LogFileWriter.decode(""));
        adminDisableSilentMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        attackMessage = config.getString(LogFileWriter.decode(""));
        attackTitle = config.getString(ConnectionTimeoutTask.decodeString(""));
        playerDisableMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
        playerDisableSilentMessage = config.getString(ConnectionTimeoutTask.decodeString(""));
    }

    private ReservedWords() {
    }

    public static void reload() {
        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (Exception e) {
            throw new RuntimeException(LogFileWriter.decode(""), e);
        }
        loadValues();
        save();
    }
}
