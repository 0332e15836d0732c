package com.tallazo.android.sleep.utilility;

/**
 * Wrapper for the standard Log class.
 * <p>
 * To improve performance logging can be disabled for released versions of the
 * product. This is done by wrapping the standard Android {@link Log} class and
 * replacing all logging methods with empty methods. This allows debug messages
 * to be included in the source code without impacting performance of the
 * released product.
 * </p>
 * <p>
 * To disable logging set {@link #LOGGING_ENABLED} to <c>false</c>.
 * </p>
 */
public class Log {

	/**
	 * Switch to indicate whether or not logging is enabled. If logging is
	 * enabled all output messages are sent to the standard Android
	 * {@link Log} class. If logging is disabled all output messages are
	 * ignored.
	 */
	public final static boolean LOGGING_ENABLED = false;

	/**
	 * @see android.util.Log#d(String, String)
	 */
	public static void d(final String tag, final String msg) {
		// LOGGING_ENABLED is a compile-time constant, so while it is false every logging method
		// here does nothing and its body can be dropped at compile time.
		if (LOGGING_ENABLED) {
			android.util.Log.d(tag, msg);
		}
	}

	/**
	 * @see android.util.Log#v(String, String)
	 */
	public static void v(final String tag, final String msg) {
		if (LOGGING_ENABLED) {
			android.util.Log.v(tag, msg);
		}
	}

	/**
	 * @see android.util.Log#e(String, String)
	 */
	public static void e(final String tag, final String msg) {
		// Error messages go through the same switch as the other levels, so nothing is printed
		// while logging is off.
		if (LOGGING_ENABLED) {
			android.util.Log.e(tag, msg);
		}
	}

	/**
	 * @see android.util.Log#e(String, String, Throwable)
	 */
	public static void e(final String tag, final String msg, final Throwable tr) {
		if (LOGGING_ENABLED) {
			android.util.Log.e(tag, msg, tr);
		}
	}

	/**
	 * @see android.util.Log#i(String, String)
	 */
	public static void i(final String tag, final String msg) {
		if (LOGGING_ENABLED) {
			android.util.Log.i(tag, msg);
		}
	}

	/**
	 * @see android.util.Log#w(String, String)
	 */
	public static void w(final String tag, final String msg) {
		if (LOGGING_ENABLED) {
			android.util.Log.w(tag, msg);
		}
	}

	/**
	 * @see android.util.Log#w(String, String, Throwable)
	 */
	public static void w(final String tag, final String msg, final Throwable tr) {
		if (LOGGING_ENABLED) {
			android.util.Log.w(tag, msg, tr);
		}
	}

	/**
	 * @see android.util.Log#wtf(String, String)
	 */
	public static void wtf(final String tag, final String msg) {
		if (LOGGING_ENABLED) {
			android.util.Log.wtf(tag, msg);
		}
	}

	/**
	 * @see android.util.Log#getStackTraceString(Throwable)
	 */
	public static String getStackTraceString(final Throwable tr) {
		// Unlike the logging methods, this is not gated by LOGGING_ENABLED and always returns the
		// stack trace text.
		return android.util.Log.getStackTraceString(tr);
	}
}
