package fr.calnevia.campanile.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

/**
 * Logging methods for debugging purpose.
 */
public class ALog {

	/**
	 * Log level mask disabling all leveled messages
	 */
	public static final int MASK_NONE = 0;

	/**
	 * Log level mask for VERBOSE messages
	 */
	public static final int MASK_VERBOSE = 1;

	/**
	 * Log level mask for DEBUG messages
	 */
	public static final int MASK_DEBUG = 2;

	/**
	 * Log level mask for INFORMATION messages
	 */
	public static final int MASK_INFO = 4;
	
	
	/**
	 * Easy way to enable all log message.
	 * levels == {@link #ALL_MASK} will enabled all flags, that (levels & {@link #ALL_MASK}) == {@link #ALL_MASK}.
	 */
	public static final int ALL_MASK = MASK_VERBOSE | MASK_DEBUG | MASK_INFO;

	private static int LEVEL = ALL_MASK;
	
	/**
	 * Set the level for ALog flags (default is 	{@link #ALL_MASK}).
	 * @param levels the levels to apply.
	 * @see ALog#MASK_VERBOSE
	 * @see ALog#MASK_DEBUG
	 * @see ALog#MASK_INFO
	 * @see ALog#ALL_MASK
	 */
	public static void setLogLevel(int levels) {
		LEVEL = levels;
	}
	
	/**
	 * Set the level for ALog flags (default is 	{@link #ALL_MASK}).
	 * @param levels string describing the levels, separating levels by "|". Can take one values or a mix.
	 * 			For example : "VERBOSE|DEBUG|INFO" or "MASK_VERBOSE|MASK_DEBUG|MASK_INFO"
	 * 			are equivalent to "ALL".
	 * @see ALog#MASK_VERBOSE
	 * @see ALog#MASK_DEBUG
	 * @see ALog#MASK_INFO
	 * @see ALog#ALL_MASK
	 */
	public static void setLogLevel(String levels) {
		if ((levels != null) && !levels.equals("")) {
			int newLevels = 0;
			String[] tab = levels.split("\\|");
			for (String str : tab) {
				str = str.trim().toUpperCase();
				if ("VERBOSE".equals(str) || "MASK_VERBOSE".equals(str))
					newLevels |= MASK_VERBOSE;
				else if ("DEBUG".equals(str) || "MASK_DEBUG".equals(str))
					newLevels |= MASK_DEBUG;
				else if ("INFO".equals(str) || "MASK_INFO".equals(str))
					newLevels |= MASK_INFO;
				else if ("ALL".equals(str) || "ALL_MASK".equals(str))
					newLevels |= ALL_MASK;
			}
			setLogLevel(newLevels);
		}
	}
	
	/**
	 * ALog enabled ?
	 */
	private static boolean ENABLED = HttpConnection.ALOG_ENABLED;

	/**
	 * A tag for your flags (will appears int your logs) default is "ALog". Set it with {@link #setLogTag(String)}.
	 */
	private static String TAG = "ALog";

	/**
	 * Sets the log tag.
	 * @param logTag the new log tag.
	 */
	public static void setLogTag(String logTag) {
		TAG = logTag;
	}
	
	/**
	 * Turn on/off ALog.
	 * @param enabled true to turn on, false to turn off
	 */
	public static void setEnabled(boolean enabled) {
		ENABLED = enabled;
	}
	
	/**
	 * Should log messages be generated ?
	 * @return true if ALog is on
	 */
	public static boolean isEnabled() {
		return ENABLED;
	}

	/**
	 * Should log messages with the specified mask be generated ?
	 * @param mask the message mask, see ALog mask legels.
	 * @return true if the message level is on, otherwise false
	 */
	public static boolean isMaskEnabled(int mask) {
		return (mask & LEVEL) > 0;
	}

	/**
	 * Print a Debug message
	 * @param msg the message to print out
	 */
	public static void d(String msg) {
		if (ENABLED && isMaskEnabled(MASK_DEBUG))
			Log.d(TAG, msg);
	}

	/**
	 * Print a Info message
	 * @param msg the message to print out
	 */
	public static void i(String msg) {
		if (ENABLED && isMaskEnabled(MASK_INFO))
			Log.i(TAG, msg);
	}

	/**
	 * Print a Verbose message
	 * @param msg the message to print out
	 */
	public static void v(String msg) {
		if (ENABLED && isMaskEnabled(MASK_VERBOSE))
			Log.v(TAG, msg);
	}

	/**
	 * Print a Debug message
	 * @param cl the class where the message comes from
	 * @param msg the message to print out
	 */
	public static void d(Class<?> cl, String msg) {
		d(cl.getSimpleName() + ": " + msg);
	}

	/**
	 * Print a Info message
	 * @param cl the class where the message comes from
	 * @param msg the message to print out
	 */
	public static void i(Class<?> cl, String msg) {
		i(cl.getSimpleName() + ": " + msg);
	}

	/**
	 * Print a Verbose message
	 * @param cl the class where the message comes from
	 * @param msg the message to print out
	 */
	public static void v(Class<?> cl, String msg) {
		v(cl.getSimpleName() + ": " + msg);
	}

	/**
	 * Print a Debug message
	 * @param cl the object where the message comes from
	 * @param msg the message to print out
	 */
	public static void d(Object cl, String msg) {
		d(cl.getClass(), msg);
	}

	/**
	 * Print a Info message
	 * @param cl the object where the message comes from
	 * @param msg the message to print out
	 */
	public static void i(Object cl, String msg) {
		i(cl.getClass(), msg);
	}

	/**
	 * Print a Verbose message
	 * @param cl the object where the message comes from
	 * @param msg the message to print out
	 */
	public static void v(Object cl, String msg) {
		v(cl.getClass(), msg);
	}
	
	/**
	 * Print an Error message.
	 * Errors messages are always printed out (enabled state and level don't matter)
	 * @param cl the class where the error comes from
	 * @param msg the error message to print out
	 * @param tr the throw taht caused the error
	 */
	public static void e(Class<?> cl, String msg, Throwable tr) {
		Log.e(TAG, cl.getSimpleName() + ": " + msg, tr);
	}

	/**
	 * Print an Error message.
	 * Errors messages are always printed out (enabled state and level don't matter)
	 * @param cl the class where the error comes from
	 * @param msg the error message to print out
	 */
	public static void e(Class<?> cl, String msg) {
		Log.e(TAG, cl.getSimpleName() + ": " + msg);
	}
	
	/**
	 * Print an Error message.
	 * Errors messages are always printed out (enabled state and level don't matter)
	 * @param cl the object where the error comes from
	 * @param msg the error message to print out
	 * @param tr the throw taht caused the error
	 */
	public static void e(Object cl, String msg, Throwable tr) {
		e(cl.getClass(), msg, tr);
	}

	/**
	 * Print an Error message.
	 * Errors messages are always printed out (enabled state and level don't matter)
	 * @param cl the object where the error comes from
	 * @param msg the error message to print out
	 */
	public static void e(Object cl, String msg) {
		e(cl.getClass(), msg);
	}
	
	/**
	 * Print an Error message.
	 * Errors messages are always printed out (enabled state and level don't matter)
	 * @param msg the message to print out
	 * @param tr the throw that caused the error
	 */
	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	/**
	 * Print an Error message.
	 * Errors messages are always printed out (enabled state and level don't matter)
	 * @param msg the error message to print out
	 */
	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * Print an Error message.
	 * Errors messages are always printed out (enabled state and level don't matter)
	 * @param tr the throw that caused the error
	 */
	public static void e(Throwable tr) {
		e("Exception", tr);
	}

	/**
	 * Looks up the package information when ALog is enabled; a lookup failure is logged as an error.
	 * 
	 * @param cxt the context to get the current package manager
	 */
	public static void showVersionInfo(Context cxt) {
		if (ENABLED) {
			try {
				final PackageInfo packageInfo = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
			} catch (Exception e) {
				ALog.e(e);
			}
		}
	}
}
