package com.zalvovan.core;

/**
 * The session's states, in the order a session goes through them.
 */
public enum SessionStatus {
	NONE,
	INITIALIZING,
	INITIALIZED;

	/** Negative, zero or positive as this state comes before, equals or follows the other. */
	public int compare(SessionStatus other) {
		return ordinal() - other.ordinal();
	}
}
