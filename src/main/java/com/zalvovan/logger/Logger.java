package com.zalvovan.logger;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a kit's log lines to logcat under its tag. Errors and warnings carry their error code,
 * the caller's extra values and the context: the kit, its version and makeDefaultContext().
 */
public class Logger {
	private final String tag;
	private final LogContext logContext;

	public Logger(String tag, LogContext logContext) {
		this.tag = tag;
		this.logContext = logContext;
	}

	/** Context values added to every error and warning; subclasses add their own. */
	protected HashMap<String, Object> makeDefaultContext() {
		return new HashMap<>();
	}

	public void e(String message, String errorCode, HashMap<String, Object> extra) {
		write(Log.ERROR, message, errorCode, extra);
	}

	public void w(String message, String errorCode, HashMap<String, Object> extra) {
		write(Log.WARN, message, errorCode, extra);
	}

	public void d(String message) {
		Log.d(tag, message);
	}

	public void i(String message) {
		Log.i(tag, message);
	}

	private void write(int priority, String message, String errorCode, Map<String, Object> extra) {
		Map<String, Object> context = new HashMap<>(makeDefaultContext());
		context.put(LogConst.contextKey("kit"), logContext.kit);
		context.put(LogConst.contextKey("version"), logContext.version);

		StringBuilder line = new StringBuilder(message).append(" errorCode=").append(errorCode);
		if (extra != null) {
			line.append(" extra=").append(extra);
		}
		line.append(" ").append(context);
		Log.println(priority, tag, line.toString());
	}
}
