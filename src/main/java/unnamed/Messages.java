/*
 * Helpers that turn text into components with MessageUtil.toComponents and deliver it to a sender
 * as chat lines, as an action-bar message, or as a title with a subtitle.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public final class Messages {

	public static void sendMessage(CommandSender sender, String message) {
		sender.sendMessage(MessageUtil.toComponents(message));
	}

	/**
	 * The list is raw and each element is cast to String, so a non-string element throws
	 * ClassCastException after the earlier lines have already been sent.
	 */
	public static void sendMessages(CommandSender sender, List messages) {
		for (Iterator i = messages.iterator(); i.hasNext();) {
			String message = (String)i.next();
			sender.sendMessage(MessageUtil.toComponents(message));
		}
	}

	public static void sendActionBar(ProxiedPlayer player, String message) {
		player.sendMessage(ChatMessageType.ACTION_BAR, MessageUtil.toComponents(message));
	}

	/**
	 * A fresh title is built on each call and sent to this one player; the timing values are in
	 * ticks, as the Bungee title API expects.
	 */
	public static void sendTitle(ProxiedPlayer player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		ProxyServer.getInstance().createTitle().title(MessageUtil.toComponents(title)).subTitle(MessageUtil.toComponents(subtitle)).fadeIn(fadeIn).stay(stay).fadeOut(fadeOut).send(player);
	}

	private Messages() {
		throw new UnsupportedOperationException(ConnectionTimeoutTask.decodeString(""));
	}
}
