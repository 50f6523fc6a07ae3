/*
 * Keeps one log file in a subfolder of the plug-in's data folder, seeded from a resource of the
 * same path bundled in the plug-in jar. createFile sets the shared static path, so it must run
 * before deleteFile, writeLine or recreate can work. writeLine appends one timestamped line per
 * call. recreate deletes the file and copies the bundled resource back, which resets its contents
 * to the bundled copy.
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

public final class LogFile2 {

	private LogFile2() {
	}

	/**
	 * Shared by every method; it stays null until createFile runs.
	 */
	private static File logFile;

	public static void createFile(Plugin plugin) {
		logFile = new File(plugin.getDataFolder(), LogFileWriter.decode("F>M\"") + File.separator + ConnectionTimeoutTask.decodeString("{\033n\0160\031r\024s\037~\016t\025sW\177\025i\0113\026r\035"));
		// An existing file is left as is, so calling createFile again keeps the lines already
		// written.
		if (logFile.exists()) {
			return;
		}
		if (!logFile.getParentFile().exists()) {
			if (!logFile.getParentFile().mkdirs()) {
				throw new RuntimeException(LogFileWriter.decode(""));
			}
		}
		// Copy the bundled resource into the data folder
		try (InputStream inputStream = plugin.getClass().getClassLoader().getResourceAsStream(ConnectionTimeoutTask.decodeString("{\033n\0160\031r\024s\037~\016t\025sW\177\025i\0113\026r\035"))) {
			if (inputStream == null) {
				throw new RuntimeException(LogFileWriter.decode(""));
			}
			// REPLACE_EXISTING also covers a file that appears between the exists check and the
			// copy.
			Files.copy(inputStream, Paths.get(logFile.toURI()), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException exception) {
			throw new RuntimeException(ConnectionTimeoutTask.decodeString(""), exception);
		}
	}

	public static void deleteFile() {
		if (!logFile.exists()) {
			return;
		}
		if (!logFile.delete()) {
			throw new RuntimeException(LogFileWriter.decode(""));
		}
	}

	public static void writeLine(String line) {
		// When the file is missing, for example after deleteFile, the line is dropped without
		// creating a new file.
		if (!logFile.exists()) {
			return;
		}
		try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(logFile.toURI()), StandardOpenOption.APPEND)) {
			// Each entry is a decoded prefix, then the current time formatted by TimeFormatter,
			// then a decoded separator, the given text and a decoded suffix, and finally a line
			// break.
			writer.write(ConnectionTimeoutTask.decodeString("!") + TimeFormatter.format(System.currentTimeMillis()) + LogFileWriter.decode("wq") + line + ConnectionTimeoutTask.decodeString("Zw\025t\024x\036=\016r\025=\027|\024dZi\023p\037nZi\025rZ{\033n\016"));
			writer.newLine();
		} catch (IOException e) {
			throw new RuntimeException(LogFileWriter.decode(""), e);
		}
	}

	public static void recreate() {
		LogFile2.deleteFile();
		LogFile2.createFile(BotSentryBungeePlugin.getInstance());
	}

}
