package dev.zalderel.bot_sentry_bungee.api;

import unnamed.CounterResetTask;

public enum BotSentryCheck {
	FAST_ATTACK(CounterResetTask.decodeString("")),
	FAST_CONNECTION(CounterResetTask.decodeString("")),
	ALREADY_CONNECTED(CounterResetTask.decodeString("")),
	STRANGE_PLAYER(CounterResetTask.decodeString("")),
	CHAIN2(CounterResetTask.decodeString("")),
	FAST_PING_ATTACK(CounterResetTask.decodeString("")),
	PING_LIMIT(CounterResetTask.decodeString("")),
	SAME_PLAYER(CounterResetTask.decodeString("")),
	CONNECTION_SPOOF(CounterResetTask.decodeString("")),
	SLOW_ATTACK(CounterResetTask.decodeString("")),
	COMMAND(CounterResetTask.decodeString("")),
	CUSTOM(CounterResetTask.decodeString(""));

	private final String name;

	BotSentryCheck(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
