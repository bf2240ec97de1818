package org.appcelerator.kroll.common;

/**
 * Stands in for the mobile runtime's TiConfig class.
 */
public class TiConfig
{
	/**
	 * The debug flag: off unless the system property ti.debug is true.
	 */
	public static final boolean LOGD = Boolean.getBoolean("ti.debug");
}
