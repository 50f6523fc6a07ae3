/*
 * Manages one log file under the plugin's data folder. createLogFile sets its path and, if the
 * file is absent, creates the folder and copies a bundled resource into it. appendLogEntry adds a
 * timestamped line with a lowercased name, a ping count and a number of seconds, and resetLogFile
 * deletes and recreates the file. createLogFile must run before the other methods, because they
 * all read the static logFile field.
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

public final class LogFileManager {
	/**
	 * Null until createLogFile has run.
	 */
	private static File logFile;

	public static void createLogFile(Plugin plugin) {
		logFile = new File(plugin.getDataFolder(), LogFileWriter.decode("F>M\"")
			+ File.separator
			+ LogFileWriter.decode("!C?M|F8G8^|H>^\"\004=E6"));
		if (!logFile.exists()) {
			// mkdirs is tried only when the parent folder is missing; a false result means the
			// folder could not be made.
			if (!logFile.getParentFile().exists() && !logFile.getParentFile().mkdirs()) {
				throw new RuntimeException(LogFileWriter.decode(""));
			}
			try (InputStream stream = plugin.getClass().getClassLoader().getResourceAsStream(LogFileWriter.decode("!C?M|F8G8^|H>^\"\004=E6"))) {
				if (stream == null) {
					throw new RuntimeException(LogFileWriter.decode(""));
				}
				Files.copy(stream, Paths.get(LogFileManager.logFile.toURI()), 
					StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException exception) {
				throw new RuntimeException(LogFileWriter.decode(""), exception);
			}
		}
	}

	public static void deleteLogFile() {
		if (!LogFileManager.logFile.exists()) {
			return;
		}
		// An absent file is not an error here; only a failed delete of an existing file throws.
		if (!LogFileManager.logFile.delete()) {
			throw new RuntimeException(LogFileWriter.decode(""));
		}
	}

	public static void appendLogEntry(String name, int pingCount, int seconds) {
		// Returns without writing when the file is gone, so entries made between a delete and a
		// recreate are lost.
		if (!LogFileManager.logFile.exists()) {
			return;
		}
		// The writer is opened and closed for every entry, so each line reaches the file before
		// this method returns.
		try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(LogFileManager.logFile.toURI()), 
				StandardOpenOption.APPEND)) {
			writer.write(LogFileWriter.decode("\012")
				+ TimeFormatter.format(System.currentTimeMillis())
				+ LogFileWriter.decode("wq")
				+ name.toLowerCase()
				+ LogFileWriter.decode("\012!C?M4Nq")
				+ pingCount
				+ LogFileWriter.decode("\012%C<O\"\012&C%B8Dq")
				+ seconds
				+ LogFileWriter.decode("\012\"O2E?N\""));
			writer.newLine();
		} catch (IOException exception) {
			throw new RuntimeException(LogFileWriter.decode(""), exception);
		}
	}

	public static void resetLogFile() {
		LogFileManager.deleteLogFile();
		// Recreating copies the bundled resource again, so the file goes back to its default
		// contents.
		LogFileManager.createLogFile(BotSentryBungeePlugin.getInstance());
	}

	private LogFileManager() {
	}
}
