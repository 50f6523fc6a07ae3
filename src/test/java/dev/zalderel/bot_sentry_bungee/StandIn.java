package dev.zalderel.bot_sentry_bungee;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the built plug-in jar in the stand-in proxy (stubs/) as its own process, with typed lines. */
final class StandIn {

    /**
     * The temporary folder that the proxy treats as its plugins folder, holding the copied jar,
     * bStats/ and BotSentry/.
     */
    final Path plugins;
    /**
     * The plug-in's data folder inside it, where config.yml, the lists and logs/ live.
     */
    final Path data;
    /**
     * Everything the proxy printed, with standard error merged in; it is empty until run returns.
     */
    String output = "";

    /** A fresh plugins folder; each "key: value" replaces that setting of the default settings file. */
    static StandIn with(String... settings) throws IOException {
        StandIn standIn = new StandIn(Files.createTempDirectory("stand-in"));
        Files.createDirectories(standIn.data);
        Files.createDirectories(standIn.plugins.resolve("bStats"));
        Files.write(standIn.plugins.resolve("bStats/config.yml"), "enabled: false\n".getBytes(StandardCharsets.UTF_8));
        // Starts from the bundled default config, which is read fresh on every call.
        List<String> config = new ArrayList<>(Files.readAllLines(Paths.get("src/main/resources/config.yml")));
        for (String setting : settings) {
            // The key keeps its colon, so "throttle-time: 0" matches only lines beginning
            // "throttle-time:". A missing key throws from orElseThrow.
            String key = setting.substring(0, setting.indexOf(':') + 1);
            int at = config.indexOf(config.stream().filter(line -> line.startsWith(key)).findFirst().orElseThrow());
            config.set(at, setting);
            // Removes the "- " items of a multi-line list default, so a replacement written
            // inline, such as ping-limits, stands alone.
            while (at + 1 < config.size() && config.get(at + 1).startsWith("- ")) {
                config.remove(at + 1);
            }
        }
        Files.write(standIn.data.resolve("config.yml"), config);
        return standIn;
    }

    private StandIn(Path plugins) throws IOException {
        this.plugins = plugins;
        this.data = plugins.resolve("BotSentry");
        // Needs the packaged jar in target/ first, and gives it a fixed name in the plugins
        // folder.
        Files.copy(Paths.get("target/bot-sentry-bungee-1.0.0.jar"), plugins.resolve("bot-sentry-bungee.jar"));
    }

    StandIn write(String file, String content) throws IOException {
        Files.write(data.resolve(file), content.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Types the lines, then stop; keeps what the proxy printed. */
    StandIn run(String... lines) throws Exception {
        String classpath = Paths.get("target/test-classes").toAbsolutePath() + java.io.File.pathSeparator
                + new String(Files.readAllBytes(Paths.get("target/stand-in.classpath")), StandardCharsets.UTF_8).trim();
        // The proxy runs in the plugins folder, where the stand-in firewall (stubs/firewall) records its calls.
        Process process = new ProcessBuilder("java", "-cp", classpath, "standin.StandInProxy", plugins.toString())
                .directory(plugins.toFile()).redirectErrorStream(true).start();
        List<String> typed = new ArrayList<>(Arrays.asList(lines));
        typed.add("stop");
        // All lines, plus the final "stop", are written at once, and closing the stream marks the
        // end of input. Timing inside a script therefore depends only on "pause" lines.
        process.getOutputStream().write((String.join("\n", typed) + "\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        // Blocks until the proxy closes its output, so the whole transcript is read before the 120
        // s wait starts.
        output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return this;
    }

    String file(String name) throws IOException {
        // Reads a file relative to the data folder, for example "logs/general.log"; it throws if
        // the file is missing.
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }
}
