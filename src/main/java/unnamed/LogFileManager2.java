/*
 * Keeps one plugin log file under the plugin's data folder, seeded from a resource bundled with
 * the plugin and appended to with timestamped entries. createLogFile sets the shared static path
 * and has to run before deleteLogFile or writeLog, since both dereference that path. reload
 * deletes the file and then recreates it, so the bundled copy replaces anything written so far.
 * Disk failures are rethrown as unchecked RuntimeExceptions.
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

public final class LogFileManager2 {

    /**
     * Shared by every method and null until createLogFile first runs, so calling deleteLogFile or
     * writeLog before that throws NullPointerException.
     */
    private static File logFile;

    private LogFileManager2() {
    }

    /**
     * Order matters: createLogFile copies the resource only when the file is missing, so deleting
     * first is what forces a fresh copy.
     */
    public static void reload() {
        deleteLogFile();
        createLogFile(BotSentryBungeePlugin.getInstance());
    }

    public static void createLogFile(Plugin plugin) {
        // The path is the data folder, then a decoded subdirectory name, then a file named by the
        // same decoded literal later used to look up the bundled resource, so the file carries the
        // resource's name.
        logFile = new File(plugin.getDataFolder(), CounterResetTask.decodeString("%(.4") + File.separator + CounterResetTask.decodeString("4=5().\"d7%&0\";j+(=4g+& "));
        if (!logFile.exists()) {
            // Parent directories are created only when absent, and a false return from mkdirs
            // aborts with an exception.
            if (!logFile.getParentFile().exists()) {
                if (!logFile.getParentFile().mkdirs()) {
                    throw new RuntimeException(CounterResetTask.decodeString(""));
                }
            }
            try (InputStream inputStream = plugin.getClass().getClassLoader().getResourceAsStream(CounterResetTask.decodeString("4=5().\"d7%&0\";j+(=4g+& "))) {
                // getResourceAsStream returns null when the resource is not on the class path, and
                // that case becomes an exception instead of reaching Files.copy.
                if (inputStream == null) {
                    throw new RuntimeException(CounterResetTask.decodeString(""));
                }
                Files.copy(inputStream, Paths.get(logFile.toURI()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException exception) {
                throw new RuntimeException(CounterResetTask.decodeString(""), exception);
            }
        }
    }

    public static void deleteLogFile() {
        // A missing file is not an error, so reload also works when nothing exists yet.
        if (!logFile.exists()) {
            return;
        }
        if (!logFile.delete()) {
            throw new RuntimeException(CounterResetTask.decodeString(""));
        }
    }

    public static void writeLog(final String entry) {
        // Entries are dropped silently when the file is absent, because this method never creates
        // it.
        if (!logFile.exists()) {
            return;
        }
        try (BufferedWriter bufferedWriter = Files.newBufferedWriter(Paths.get(logFile.toURI()), StandardOpenOption.APPEND)) {
            // Each call opens the file in append mode and writes the current time, formatted by
            // TimeFormatter, between decoded prefix and separator strings, then the entry, a
            // decoded suffix and the platform line separator.
            bufferedWriter.write(CounterResetTask.decodeString("\034") + TimeFormatter.format(System.currentTimeMillis()) + CounterResetTask.decodeString("\024g") + entry + CounterResetTask.decodeString("i-&.'\"-g<)-\";g=(&g$&'>i)(*,4"));
            bufferedWriter.newLine();
        } catch (IOException exception) {
            throw new RuntimeException(CounterResetTask.decodeString(""), exception);
        }
    }
}
