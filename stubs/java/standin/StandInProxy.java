// Stand-in, not the real proxy: a plain BungeeCord stand-in that loads the plug-in jars of a plugins folder with
// the API's own PluginManager, runs their tasks and stands for the network through lines typed on standard input:
//   ping IP                          a client pings the server list (prints the description it answers)
//   join NAME IP SERVER [PERM,...]   a client logs in as NAME from IP onto SERVER, with those permissions
//   chat NAME TEXT                   NAME sends a chat line, or a command when TEXT starts with '/'
//   settings NAME                    NAME's client sends its client settings
//   message NAME CHANNEL             NAME's client sends a plugin message
//   quit NAME                        NAME disconnects
//   login-time MS                    later joins take MS from pre-login to login and MS more to post-login
//   pause MS                         waits MS milliseconds while the tasks run
//   stop                             disables the plug-ins and exits
// Any other line is run as a console command.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.event.SettingsChangedEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public final class StandInProxy extends ProxyServer {

    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("StandInProxy");
    private final PluginManager pluginManager;
    // Events, commands and tasks all run on this one thread, one at a time.
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    private final TaskScheduler scheduler;
    private final Map<String, Client> players = new LinkedHashMap<>();
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final CommandSender console;
    private int nextPort = 50000;
    private long loginTime;

    private StandInProxy(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out("[" + record.getLevel() + "] " + new java.util.logging.SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        setInstance(this);
        this.pluginManager = new PluginManager(this);
        this.console = Stub.of(CommandSender.class, (method, args) -> {
            switch (method) {
                case "getName":
                    return "CONSOLE";
                case "hasPermission":
                    return true;
                case "sendMessage":
                    out(Client.text(args[0]));
                    return null;
                default:
                    return Stub.UNKNOWN;
            }
        });
        this.scheduler = Stub.of(TaskScheduler.class, (method, args) -> {
            switch (method) {
                case "runAsync":
                    // Async tasks run on the same single thread as events and commands, unlike
                    // BungeeCord, which hands them to a thread pool; they are also not wrapped by
                    // guarded.
                    return task(thread.schedule((Runnable) args[1], 0, TimeUnit.MILLISECONDS));
                case "schedule":
                    Runnable runnable = guarded((Runnable) args[1]);
                    if (args.length == 4) {
                        return task(thread.schedule(runnable, (Long) args[2], (TimeUnit) args[3]));
                    }
                    return task(thread.scheduleAtFixedRate(runnable, (Long) args[2], (Long) args[3], (TimeUnit) args[4]));
                default:
                    return Stub.UNKNOWN;
            }
        });
    }

    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy(new File(args.length > 0 ? args[0] : "plugins"));
        proxy.on(() -> {
            proxy.pluginsFolder.mkdirs();
            proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
            proxy.pluginManager.loadPlugins();
            proxy.pluginManager.enablePlugins();
            return null;
        });
        proxy.out("Stand-in proxy ready");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            String[] words = line.trim().split(" ");
            if (words[0].equals("stop")) {
                break;
            } else if (words[0].equals("pause")) {
                Thread.sleep(Long.parseLong(words[1]));
            } else if (!words[0].isEmpty() && !words[0].startsWith("#")) {
                String typed = line.trim();
                proxy.on(() -> {
                    proxy.handle(typed, words);
                    return null;
                });
            }
        }
        proxy.on(() -> {
            for (Plugin plugin : proxy.pluginManager.getPlugins()) {
                try {
                    plugin.onDisable();
                } catch (Throwable ex) {
                    proxy.logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), ex);
                }
            }
            return null;
        });
        proxy.out("Stand-in proxy stopped");
        System.exit(0);
    }

    private void handle(String line, String[] words) {
        switch (words[0]) {
            case "ping":
                ping(words[1]);
                break;
            case "join":
                join(words[1], words[2], words[3], words.length > 4 ? new HashSet<>(Arrays.asList(words[4].split(","))) : Collections.emptySet());
                break;
            case "chat":
                chat(online(words[1]), line.substring(line.indexOf(' ', 5) + 1));
                break;
            case "settings":
                pluginManager.callEvent(new SettingsChangedEvent(online(words[1]).player));
                break;
            case "message":
                Client client = online(words[1]);
                pluginManager.callEvent(new PluginMessageEvent(client.player, client.server, words[2], new byte[0]));
                break;
            case "login-time":
                loginTime = Long.parseLong(words[1]);
                break;
            case "quit":
                Client leaving = online(words[1]);
                logger.info("[" + leaving.name + "] -> UpstreamBridge has disconnected");
                leave(leaving);
                break;
            default:
                if (!pluginManager.dispatchCommand(console, line)) {
                    out("Command not found");
                }
        }
    }

    private void ping(String ip) {
        Client client = new Client(this, null, ip, nextPort++, Collections.emptySet());
        logger.info("[/" + ip + ":" + client.address.getPort() + "] <-> InitialHandler has pinged");
        ServerPing response = new ServerPing(new ServerPing.Protocol("StandInProxy 1.21", 767),
                new ServerPing.Players(100, players.size(), null), new TextComponent("A Minecraft Proxy"), null);
        ProxyPingEvent event = pluginManager.callEvent(new ProxyPingEvent(client.connection, response, (result, error) -> { }));
        out("[ping " + ip + "] " + event.getResponse().getDescriptionComponent().toPlainText());
    }

    private void join(String name, String ip, String server, Set<String> permissions) {
        Client client = new Client(this, name, ip, nextPort++, permissions);
        logger.info("[/" + ip + ":" + client.address.getPort() + "] <-> InitialHandler has connected");
        PreLoginEvent preLogin = pluginManager.callEvent(new PreLoginEvent(client.connection, (result, error) -> { }));
        // Intents that plug-ins register on this async event are not waited for: the result is
        // read as soon as callEvent returns, whereas BungeeCord resumes the login only once the
        // event's callback runs.
        if (refused(client, preLogin.isCancelled(), preLogin.getReason())) {
            return;
        }
        // The client's log-in check, then the log-in itself, each take loginTime.
        later(() -> {
            LoginEvent login = pluginManager.callEvent(new LoginEvent(client.connection, (result, error) -> { }));
            if (refused(client, login.isCancelled(), login.getReason())) {
                return;
            }
            later(() -> {
                Client previous = players.get(name.toLowerCase());
                if (previous != null) {
                    disconnect(previous, "You logged in from another location");
                }
                client.online = true;
                players.put(name.toLowerCase(), client);
                ServerInfo info = getServerInfo(server);
                pluginManager.callEvent(new PostLoginEvent(client.player, info, (result, error) -> { }));
                if (!client.online) {
                    return;
                }
                client.server = Stub.of(Server.class, (method, args) -> method.equals("getInfo") ? info : Stub.UNKNOWN);
                pluginManager.callEvent(new ServerConnectedEvent(client.player, client.server));
                out("[joined " + name + "] " + server);
            });
        });
    }

    private void later(Runnable step) {
        if (loginTime == 0) {
            step.run();
        } else {
            thread.schedule(guarded(step), loginTime, TimeUnit.MILLISECONDS);
        }
    }

    private boolean refused(Client client, boolean cancelled, BaseComponent reason) {
        if (cancelled && client.refusal == null) {
            client.refusal = reason == null ? "" : reason.toPlainText();
        }
        if (client.refusal != null) {
            out("[refused " + client.name + "] " + client.refusal);
        }
        return client.refusal != null;
    }

    private void chat(Client client, String message) {
        ChatEvent event = pluginManager.callEvent(new ChatEvent(client.player, client.server, message));
        if (event.isCancelled()) {
            out("[held " + client.name + "] " + message);
        } else if (!event.isCommand() || !pluginManager.dispatchCommand(client.player, message.substring(1))) {
            out("[chat " + client.name + "] " + message);
        }
    }

    void disconnect(Client client, String reason) {
        if (client.online) {
            out("[kick " + client.name + "] " + reason);
            logger.info("[" + client.name + "] disconnected with: " + reason);
            leave(client);
        } else if (client.refusal == null) {
            client.refusal = reason;
        }
    }

    private void leave(Client client) {
        client.online = false;
        players.remove(client.name.toLowerCase(), client);
        pluginManager.callEvent(new PlayerDisconnectEvent(client.player));
    }

    private Client online(String name) {
        Client client = players.get(name.toLowerCase());
        if (client == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return client;
    }

    private void on(Callable<Void> work) throws Exception {
        thread.submit(() -> {
            try {
                return work.call();
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Error handling a line", ex);
                return null;
            }
        }).get();
    }

    private Runnable guarded(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable ex) {
                logger.log(Level.WARNING, "Task " + task + " encountered an exception", ex);
            }
        };
    }

    private static ScheduledTask task(ScheduledFuture<?> future) {
        return Stub.of(ScheduledTask.class, (method, args) -> {
            if (method.equals("cancel")) {
                future.cancel(false);
                return null;
            }
            return Stub.UNKNOWN;
        });
    }

    synchronized void out(String line) {
        System.out.println(line);
        System.out.flush();
    }

    @Override
    public String getName() {
        return "StandInProxy";
    }

    @Override
    public String getVersion() {
        return "1.21";
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // Gives back the key unchanged and ignores args, unlike BungeeCord, which looks the key up
        // in its message bundle and formats it with args.
        return name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        Collection<ProxiedPlayer> online = new ArrayList<>();
        players.values().forEach(client -> online.add(client.player));
        return online;
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        Client client = players.get(name.toLowerCase());
        return client == null ? null : client.player;
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        for (Client client : players.values()) {
            if (client.uuid.equals(uuid)) {
                return client.player;
            }
        }
        return null;
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return servers;
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        // Any name yields a ServerInfo, made on first use and kept in servers, unlike BungeeCord,
        // which returns null for a server it has not configured; this one answers only getName.
        return servers.computeIfAbsent(name, key -> Stub.of(ServerInfo.class, (method, args) -> method.equals("getName") ? key : Stub.UNKNOWN));
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        // Throws here, unlike BungeeCord, which returns its configuration adapter; the reconnect
        // handler and unsafe accessors throw the same way.
        throw new UnsupportedOperationException("stand-in proxy");
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException("stand-in proxy");
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw new UnsupportedOperationException("stand-in proxy");
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException("stand-in proxy");
    }

    @Override
    public void stop() {
        stop("");
    }

    @Override
    public void stop(String reason) {
        // Throws instead of shutting the proxy down, so only the typed stop line ends this
        // process.
        throw new UnsupportedOperationException("type stop");
    }

    /**
     * Registered channels are dropped and getChannels stays empty, unlike BungeeCord, which keeps
     * them in its channel set.
     */
    @Override
    public void registerChannel(String channel) {
    }

    @Override
    public void unregisterChannel(String channel) {
    }

    @Override
    public Collection<String> getChannels() {
        return Collections.emptyList();
    }

    @Override
    public String getGameVersion() {
        return "1.21";
    }

    @Override
    public int getProtocolVersion() {
        return 767;
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        // Address, motd and restricted are ignored; the name alone picks the ServerInfo through
        // getServerInfo.
        return getServerInfo(name);
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return getServerInfo(name);
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public void broadcast(String message) {
        // Prints the text to standard output instead of sending it to each player and the console
        // as BungeeCord does.
        out(message);
    }

    @Override
    public void broadcast(BaseComponent... message) {
        out(BaseComponent.toPlainText(message));
    }

    @Override
    public void broadcast(BaseComponent message) {
        out(message.toPlainText());
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty, unlike BungeeCord, which reads the disabled commands from its
        // configuration.
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        // A new ProxyConfig on each call that reports command logging as off and throws on every
        // other method.
        return Stub.of(ProxyConfig.class, (method, args) -> method.equals("isLogCommands") ? false : Stub.UNKNOWN);
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        Collection<ProxiedPlayer> matches = new ArrayList<>();
        // Prefix matching only, whereas BungeeCord returns just the exact match when one is
        // online: with Ann and Anna online, "Ann" gives both here.
        players.values().stream().filter(client -> client.name.toLowerCase().startsWith(partialName.toLowerCase())).forEach(client -> matches.add(client.player));
        return matches;
    }

    @Override
    public Title createTitle() {
        BaseComponent[][] shown = new BaseComponent[2][];
        Title[] title = new Title[1];
        title[0] = Stub.of(Title.class, (method, args) -> {
            switch (method) {
                case "title":
                case "subTitle":
                    shown[method.equals("title") ? 0 : 1] = args[0] instanceof BaseComponent[] ? (BaseComponent[]) args[0] : new BaseComponent[] {(BaseComponent) args[0]};
                    return title[0];
                case "fadeIn":
                case "stay":
                case "fadeOut":
                case "reset":
                case "clear":
                    return title[0];
                case "send":
                    // Prints the title and subtitle as text instead of sending them to the player;
                    // fade, stay, reset and clear are ignored.
                    out("[title to " + ((ProxiedPlayer) args[0]).getName() + "] " + BaseComponent.toPlainText(shown[0]) + " | " + BaseComponent.toPlainText(shown[1]));
                    return title[0];
                default:
                    return Stub.UNKNOWN;
            }
        });
        return title[0];
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException("stand-in proxy");
    }
}
