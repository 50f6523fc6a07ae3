/*
 * Keeps one log file in the plugin's data folder: copyDefaultFile resolves its path into shared
 * static state and seeds it from a bundled resource when absent, appendLog adds timestamped
 * entries, and deleteLogFile and reset remove or recreate it. copyDefaultFile must run first,
 * since the other methods dereference the field it sets.
 */
package unnamed;

import dev.zalderel.bot_sentry_bungee.BotSentryBungeePlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import net.md_5.bungee.api.plugin.Plugin;

public final class FileLogger {

    /**
     * Assigned only by copyDefaultFile and read by every other method.
     */
    private static File logFile;

    private FileLogger() {
    }

    public static void copyDefaultFile(Plugin plugin) {
        logFile = new File(plugin.getDataFolder(),
                MessageUtil.decodeString("\020i\033u") + File.separator + BlacklistResetTask.decodeString("n\001}\010n\011v@l\002a\003j\016{\010k@m\002{\036!\001`\012"));

        // An existing file is kept as is, so earlier entries survive; only a missing file is
        // seeded.
        if (!logFile.exists()) {
            // Parent folders are created first because Files.copy does not create them.
            if (!logFile.getParentFile().exists() && !logFile.getParentFile().mkdirs()) {
                throw new RuntimeException(MessageUtil.decodeString(""));
            }

            try (InputStream defaultFileInputStream = plugin.getClass().getClassLoader()
                    .getResourceAsStream(BlacklistResetTask.decodeString("n\001}\010n\011v@l\002a\003j\016{\010k@m\002{\036!\001`\012"))) {
                if (defaultFileInputStream == null) {
                    throw new RuntimeException(MessageUtil.decodeString(""));
                }

                // REPLACE_EXISTING covers a file appearing between the exists check and this copy.
                Files.copy(defaultFileInputStream, Paths.get(logFile.toURI()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                throw new RuntimeException(BlacklistResetTask.decodeString(""), ex);
            }
        }
    }

    public static void appendLog(String log) {
        // Entries are dropped silently if the file was removed, rather than recreating it.
        if (!logFile.exists()) {
            return;
        }

        // Opening and closing the writer per call flushes each entry immediately.
        try (BufferedWriter bufferedWriter = Files.newBufferedWriter(Paths.get(logFile.toURI()),
                StandardOpenOption.APPEND)) {
            bufferedWriter.write(MessageUtil.decodeString("]") + TimeFormatter.format(System.currentTimeMillis())
                    + BlacklistResetTask.decodeString("RM") + log + MessageUtil.decodeString("&\035j\016c\035b\005&\024g\030&\010n\031&\035j\020i\013c\030&\022s\021d\031t\\i\032&\014j\035\177\031t\017&\023h\020o\022c"));
            bufferedWriter.newLine();
        } catch (IOException ex) {
            throw new RuntimeException(BlacklistResetTask.decodeString(""), ex);
        }
    }

    public static void deleteLogFile() {
        if (!logFile.exists()) {
            return;
        }

        // File.delete reports failure only through its boolean result.
        if (!logFile.delete()) {
            throw new RuntimeException(MessageUtil.decodeString(""));
        }
    }

    // Replaces the current log file with a fresh copy of the bundled default.
    public static void reset() {
        // Deleting first lets copyDefaultFile see a missing file and copy; the reverse order would
        // leave no file.
        deleteLogFile();
        copyDefaultFile(BotSentryBungeePlugin.getInstance());
    }
}
