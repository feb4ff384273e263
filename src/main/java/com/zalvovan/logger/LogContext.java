package com.zalvovan.logger;

/**
 * The kit (plug-in) and its version that a Logger writes with every error and warning.
 */
public class LogContext {
	final String kit;
	final String version;

	public LogContext(String kit, String version) {
		this.kit = kit;
		this.version = version;
	}
}
