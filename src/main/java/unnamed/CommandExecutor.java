/*
 * Starts a command as an operating-system process and passes the Process to the caller's consumer.
 * Any failure, whether in starting it or in the consumer, is rethrown unchecked with the command
 * in its message.
 */
package unnamed;

import java.util.function.Consumer;

public final class CommandExecutor {

    public static void execute(String command, Consumer<Process> processConsumer) {
        try {
            processConsumer.accept(Runtime.getRuntime().exec(command));
        } catch (Exception exception) {
            throw new RuntimeException(ConnectionTimeoutTask.decodeString("") + command + ConnectionTimeoutTask.decodeString(""), exception);
        }
    }

    private CommandExecutor() {
        throw new UnsupportedOperationException(ConnectionTimeoutTask.decodeString(""));
    }
}
