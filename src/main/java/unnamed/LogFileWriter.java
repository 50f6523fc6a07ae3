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

public final class LogFileWriter {

	private static File logFile;

	public static void extractResource(Plugin plugin) {
		logFile = new File(plugin.getDataFolder(), new StringBuilder().insert(0, BlacklistResetTask.decodeString("")).append(File.separator).append(BlacklistResetTask.decodeString("")).toString());
		if (logFile.exists()) {
			return;
		}
		if (!logFile.getParentFile().exists() && !logFile.getParentFile().mkdirs()) {
			throw new RuntimeException(BlacklistResetTask.decodeString(""));
		}
		try (InputStream resource = plugin.getClass().getClassLoader().getResourceAsStream(BlacklistResetTask.decodeString(""));) {
			if (resource == null) {
				throw new RuntimeException(BlacklistResetTask.decodeString(""));
			}
			Files.copy(resource, Paths.get(logFile.toURI()), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e) {
			throw new RuntimeException(BlacklistResetTask.decodeString(""), e);
		}
	}

	// Walks the string from the end, XOR-ing characters alternately with two keys.
	public static String decode(String input) {
		int length = input.length();
		char[] array = new char[length];
		int otherKey = 5 << 3 ^ 2;
		int lastKey = 5 << 4 ^ 1;
		int index = length - 1;
		while (index >= 0) {
			array[index] = (char)(input.charAt(index) ^ lastKey);
			--index;
			if (index < 0) {
				break;
			}
			array[index] = (char)(input.charAt(index) ^ otherKey);
			--index;
		}
		return new String(array);
	}

	public static void writeLowerCaseEntry(String entry) {
		if (!logFile.exists()) {
			return;
		}
		try (BufferedWriter out = Files.newBufferedWriter(Paths.get(logFile.toURI()), StandardOpenOption.APPEND);) {
			out.write(new StringBuilder().insert(0, BlacklistResetTask.decodeString("")).append(TimeFormatter.format(System.currentTimeMillis())).append(BlacklistResetTask.decodeString("")).append(entry.toLowerCase()).append(BlacklistResetTask.decodeString("")).toString());
			out.newLine();
		}
		catch (IOException e) {
			throw new RuntimeException(BlacklistResetTask.decodeString(""), e);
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

	public static void recreate() {
		LogFileWriter.deleteFile();
		LogFileWriter.extractResource(BotSentryBungeePlugin.getInstance());
	}

	private LogFileWriter() {
	}
}
