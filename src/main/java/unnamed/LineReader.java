/*
 * Reads a stream as UTF-8 text and returns its lines without line terminators, closing the stream
 * when done. Any exception while reading is swallowed, so callers get the lines read before the
 * failure, which may be an empty list.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class LineReader {

    public static List<String> readLines(InputStream stream) {
        List<String> lines = new ArrayList<>(10);
        try {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
        } catch (Exception ignored) {
            // On a read failure the lines read so far are returned
        }
        return lines;
    }

    private LineReader() {
        throw new UnsupportedOperationException(ConnectionTimeoutTask.decodeString(""));
    }
}
