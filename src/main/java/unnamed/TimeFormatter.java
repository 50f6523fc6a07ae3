/*
 * Formats epoch milliseconds as text with one fixed date pattern; each thread gets its own
 * SimpleDateFormat because instances must not be shared between threads.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeFormatter {

    private static final ThreadLocal<SimpleDateFormat> formatter = ThreadLocal.withInitial(() -> new SimpleDateFormat(BlacklistResetTask.decodeString("\024v\024v@B \"\011kMG%5\000bW|\036")));

    public static String format(long millis) {
        return formatter.get().format(new Date(millis));
    }

    private TimeFormatter() {
        throw new UnsupportedOperationException(LogFileWriter.decode(""));
    }
}
