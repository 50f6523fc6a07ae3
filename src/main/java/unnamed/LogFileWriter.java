/*
 * Runs the same life cycle as the other log helper, for a second file in the same data subfolder.
 * extractResource copies a bundled resource once and fixes the static path that deleteFile and
 * writeLowerCaseEntry need. recreate resets the file by deleting it and then extracting it again.
 * This class also holds the character transform that both helpers use to build strings.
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

public final class LogFileWriter {

	private static File logFile;

	public static void extractResource(Plugin plugin) {
		logFile = new File(plugin.getDataFolder(), new StringBuilder().insert(0, BlacklistResetTask.decodeString("c\002h\036")).append(File.separator).append(BlacklistResetTask.decodeString("|\014b\010\"\035c\014v\010}@m\002{\036!\001`\012")).toString());
		if (logFile.exists()) {
			return;
		}
		if (!logFile.getParentFile().exists() && !logFile.getParentFile().mkdirs()) {
			throw new RuntimeException(BlacklistResetTask.decodeString(""));
		}
		try (InputStream resource = plugin.getClass().getClassLoader().getResourceAsStream(BlacklistResetTask.decodeString("|\014b\010\"\035c\014v\010}@m\002{\036!\001`\012"));) {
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
		// These keys evaluate to 42 here and 81 below, and the last character always gets 81. For
		// a length of 3, indexes 2 and 0 use 81 and index 1 uses 42. XOR with the same key twice
		// restores a character, so the transform is its own inverse.
		int otherKey = 5 << 3 ^ 2;
		int lastKey = 5 << 4 ^ 1;
		int index = length - 1;
		while (index >= 0) {
			array[index] = (char)(input.charAt(index) ^ lastKey);
			--index;
			// Stops an odd-length input from reading index -1 after its first character.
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
			// The entry is lowercased and then followed by a fixed suffix; the write is skipped
			// earlier when the file is absent.
			out.write(new StringBuilder().insert(0, BlacklistResetTask.decodeString("6")).append(TimeFormatter.format(System.currentTimeMillis())).append(BlacklistResetTask.decodeString("RM")).append(entry.toLowerCase()).append(BlacklistResetTask.decodeString("M|\010a\031/\031g\010/\036n\000jMl\002b\000n\003kMx\004{\005/\031g\010/\036n\000jMn\037h\030b\010a\031|Mn\036/\002{\005j\037/\035c\014v\010}\036")).toString());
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
		// The order matters because extractResource leaves an existing file untouched.
		LogFileWriter.extractResource(BotSentryBungeePlugin.getInstance());
	}

	private LogFileWriter() {
	}
}
