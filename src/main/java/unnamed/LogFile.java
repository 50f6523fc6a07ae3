/*
 * Keeps one log file in the plugin's data folder, seeds it from a bundled resource and appends
 * timestamped entries to it. extractResource sets the shared static path and must run before
 * deleteFile or writeEntry, which otherwise dereference a null field. recreate deletes the file
 * and then extracts it again, so it goes back to its bundled contents.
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

public final class LogFile {

	private static File logFile;

	public static void extractResource(Plugin plugin) {
		// The path is a subfolder and a file name joined by the platform separator; the same name
		// is used to find the bundled resource below.
		logFile = new File(plugin.getDataFolder(), new StringBuilder().insert(0, BlacklistResetTask.decodeString("c\002h\036")).append(File.separator).append(LogFileWriter.decode("6O?O#K=\004=E6")).toString());
		// An existing file is left alone, so earlier entries survive restarts.
		if (logFile.exists()) {
			return;
		}
		if (!logFile.getParentFile().exists() && !logFile.getParentFile().mkdirs()) {
			throw new RuntimeException(BlacklistResetTask.decodeString(""));
		}
		try (InputStream resource = plugin.getClass().getClassLoader().getResourceAsStream(LogFileWriter.decode("6O?O#K=\004=E6"));) {
			if (resource == null) {
				throw new RuntimeException(BlacklistResetTask.decodeString(""));
			}
			Files.copy(resource, Paths.get(logFile.toURI()), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e) {
			throw new RuntimeException(LogFileWriter.decode(""), e);
		}
	}

	public static void deleteFile() {
		if (!logFile.exists()) {
			return;
		}
		if (!logFile.delete()) {
			throw new RuntimeException(BlacklistResetTask.decodeString(""));
		}
	}

	public static void writeEntry(String entry) {
		// A missing file means the entry is dropped silently, because APPEND alone does not create
		// the file.
		if (!logFile.exists()) {
			return;
		}
		try (BufferedWriter out = Files.newBufferedWriter(Paths.get(logFile.toURI()), StandardOpenOption.APPEND);) {
			out.write(new StringBuilder().insert(0, LogFileWriter.decode("\012")).append(TimeFormatter.format(System.currentTimeMillis())).append(BlacklistResetTask.decodeString("RM")).append(entry).toString());
			out.newLine();
		}
		catch (IOException e) {
			throw new RuntimeException(LogFileWriter.decode(""), e);
		}
	}

	public static void recreate() {
		// Delete must come first, since extractResource returns early while the file still exists.
		LogFile.deleteFile();
		LogFile.extractResource(BotSentryBungeePlugin.getInstance());
	}

	private LogFile() {
	}
}
