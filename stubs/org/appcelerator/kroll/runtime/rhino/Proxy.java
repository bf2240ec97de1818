package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.IdScriptableObject;

/**
 * Stands in for the mobile runtime's Proxy class: the Rhino object that holds one Java proxy.
 */
public abstract class Proxy extends IdScriptableObject
{
	private KrollProxySupport proxy;

	public KrollProxySupport getProxy() {
		return proxy;
	}

	public void setProxy(KrollProxySupport proxy) {
		this.proxy = proxy;
	}

	/**
	 * The class of the prototype this one inherits from; the root has none.
	 */
	protected Class<? extends Proxy> getParent() {
		return null;
	}
}
