package com.zalvovan.logger;

/**
 * Key names of the log lines that Logger writes.
 */
public class LogConst {
	private static final String CONTEXT_PREFIX = "context.";

	/** The key under which a context value is written, e.g. "context.playerId". */
	public static String contextKey(String name) {
		return CONTEXT_PREFIX + name;
	}
}
