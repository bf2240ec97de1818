package org.appcelerator.kroll.common;

/**
 * Stands in for the mobile runtime's Log class: debug and error lines go to stderr.
 */
public class Log
{
	/**
	 * The runtime's Log writes to Android's log instead.
	 */
	public static void d(String tag, String msg) {
		System.err.println("D/" + tag + ": " + msg);
	}

	public static void e(String tag, String msg) {
		System.err.println("E/" + tag + ": " + msg);
	}
}
