// Stand-in, not the real proxy: one client connection, seen by the plug-in as a PendingConnection and,
// once it has logged in, as a ProxiedPlayer. What is sent to the player and kicks are printed with its name.
package standin;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;

final class Client {

    final String name;
    final UUID uuid;
    final InetSocketAddress address;
    final Set<String> permissions;
    final PendingConnection connection;
    final ProxiedPlayer player;
    Server server;
    boolean online;
    String refusal;

    Client(StandInProxy proxy, String name, String ip, int port, Set<String> permissions) {
        this.name = name;
        this.uuid = name == null ? null : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = new InetSocketAddress(ip, port);
        this.permissions = permissions;
        Stub.Answer either = (method, args) -> {
            switch (method) {
                case "getName":
                    return name;
                case "getUniqueId":
                    return uuid;
                case "getAddress":
                case "getSocketAddress":
                    return address;
                case "disconnect":
                    proxy.disconnect(this, text(args[0]));
                    return null;
                default:
                    return Stub.UNKNOWN;
            }
        };
        this.connection = Stub.of(PendingConnection.class,
                (method, args) -> method.equals("isConnected") ? (Object) (online || refusal == null) : either.answer(method, args));
        this.player = Stub.of(ProxiedPlayer.class, (method, args) -> {
            switch (method) {
                case "getDisplayName":
                    return name;
                case "getPendingConnection":
                    return connection;
                case "hasPermission":
                    return permissions.contains(args[0]);
                case "getPermissions":
                    return permissions;
                case "isConnected":
                    return online;
                // Always 0, unlike BungeeCord, which reports the measured latency of the player's
                // connection.
                case "getPing":
                    return 0;
                case "getServer":
                    return server;
                case "sendMessage":
                    boolean actionBar = args[0] == ChatMessageType.ACTION_BAR;
                    // Messages, action-bar ones included, are printed with the player's name
                    // instead of being sent to a client, and the last argument is taken as the
                    // text.
                    proxy.out((actionBar ? "[action bar to " : "[to ") + name + "] " + text(args[args.length - 1]));
                    return null;
                default:
                    return either.answer(method, args);
            }
        });
    }

    static String text(Object message) {
        if (message instanceof BaseComponent[]) {
            return BaseComponent.toPlainText((BaseComponent[]) message);
        }
        if (message instanceof BaseComponent) {
            return ((BaseComponent) message).toPlainText();
        }
        return String.valueOf(message);
    }
}
