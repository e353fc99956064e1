package logging;

import android.util.Log;

/**
 * Writes to the Android log under the tag set with setTag.
 */
public abstract class Logger {
	private static String tag = "Logger";

	/**
	 * The tag is static, so a change applies to every later log call from any caller.
	 */
	public static void setTag(String aTag) {
		tag = aTag;
	}

	public static void info(String message) {
		Log.i(tag, message);
	}

	public static void error(String message) {
		Log.e(tag, message);
	}

	public static void log(String message) {
		Log.d(tag, message);
	}
}
