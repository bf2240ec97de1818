package org.appcelerator.kroll;

import org.mozilla.javascript.Scriptable;

/**
 * Stands in for the mobile runtime's KrollProxySupport interface: a Java proxy that a script object
 * stands for.
 */
public interface KrollProxySupport
{
	Scriptable getRhinoObject();
}
