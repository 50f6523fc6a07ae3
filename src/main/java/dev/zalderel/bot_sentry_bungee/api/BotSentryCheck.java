/*
 * Lists the kinds of check that can act against bots. Each constant carries a display name that
 * CounterResetTask.decodeString produces once, when the enum class is initialised, and getName
 * hands back that stored string.
 */
package dev.zalderel.bot_sentry_bungee.api;

import unnamed.CounterResetTask;

public enum BotSentryCheck {
	FAST_ATTACK(CounterResetTask.decodeString("\001(4=g\0103=&*,")),
	FAST_CONNECTION(CounterResetTask.decodeString("\001(4=g\012('),$=.&)")),
	ALREADY_CONNECTED(CounterResetTask.decodeString("\006%5,&->i\004&)'\"*3,#")),
	STRANGE_PLAYER(CounterResetTask.decodeString("\0323;&' ,g\031+(>,5")),
	CHAIN2(CounterResetTask.decodeString("\004!& )")),
	FAST_PING_ATTACK(CounterResetTask.decodeString("\017&:3i\027 ).g\0103=&*,")),
	PING_LIMIT(CounterResetTask.decodeString("\031.' i\013 * 3")),
	SAME_PLAYER(CounterResetTask.decodeString("\024(*,g\031+(>,5")),
	CONNECTION_SPOOF(CounterResetTask.decodeString("\012('),$=.&)i\0249(&!")),
	SLOW_ATTACK(CounterResetTask.decodeString("\024%(>g\0103=&*,")),
	COMMAND(CounterResetTask.decodeString("\004&*$&'#")),
	CUSTOM(CounterResetTask.decodeString("\0122:3&*"));

	/**
	 * Set once by the constructor and never changed afterwards.
	 */
	private final String name;

	BotSentryCheck(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
