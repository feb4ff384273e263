package net.zalvovan;

import java.util.Map;

/**
 * The primary class to deal with Log API provided by Zalvovan.
 */
public class Log {

	/**
	 * Please refer to com.zalvovan.Log.sendGameLog
	 * @param 	gameId
	 * @param 	logType
	 * @param 	name
	 * @param 	params
	 */
	public static void sendGameLog(int gameId, int logType, String name, Map<String, Object> params) {
        // Every method in this class forwards its arguments unchanged to the same-named method of
        // com.zalvovan.Log.
        com.zalvovan.Log.sendGameLog(gameId, logType, name, params);
	}

	/**
	 * Please refer to com.zalvovan.Log.e
	 * @param	tag
	 * @param	msg
	 * @sample
	 * 	Log.e("TAG", "Error message.");
	 */
	public static void e(String tag, String msg) {
		com.zalvovan.Log.e(tag, msg);
	}
	
	/**
	 * Please refer to com.zalvovan.Log.w
	 * @param	tag
	 * @param	msg
	 * @sample
	 * 	Log.w("TAG", "Warning message.");
	 */
	public static void w(String tag, String msg) {
		com.zalvovan.Log.w(tag, msg);
	}
	
	/**
	 * Please refer to com.zalvovan.Log.i
	 * @param	tag
	 * @param	msg
	 * @sample
	 * 	Log.i("TAG", "Info message.");
	 */
	public static void i(String tag, String msg) {
		com.zalvovan.Log.i(tag, msg);
	}

	/**
	 * Please refer to com.zalvovan.Log.d
	 * @param	tag
	 * @param	msg
	 * @sample
	 * 	Log.d("TAG", "Debug message.");
	 */
	public static void d(String tag, String msg) {
		// Kakao in this package resolves Log to this class, so its debug and verbose output goes
		// through here and not through android.util.Log.
		com.zalvovan.Log.d(tag, msg);
	}

	/**
	 * Please refer to com.zalvovan.Log.v
	 * @param	tag
	 * @param	msg
	 * @sample
	 * 	Log.v("TAG", "Verbose message.");
	 */
	public static void v(String tag, String msg) {
        com.zalvovan.Log.v(tag, msg);
	}
}
