package org.appcelerator.kroll;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Stands in for the mobile runtime's KrollProxyPrototype class: the base of the generated
 * bindings. Its one shared instance holds addEventListener for every proxy.
 */
public class KrollProxyPrototype extends Proxy
{
	private static final String CLASS_TAG = "KrollProxy";
	private static final int Id_addEventListener = 1;
	public static final int MAX_PROTOTYPE_ID = Id_addEventListener;

	private static KrollProxyPrototype proxyPrototype;

	public static KrollProxyPrototype getProxyPrototype() {
		return proxyPrototype;
	}

	/**
	 * Makes the base prototype of the given scope, which each binding's shared prototype links to.
	 */
	public static void init(Scriptable scope) {
		proxyPrototype = new KrollProxyPrototype();
		proxyPrototype.setParentScope(scope);
		proxyPrototype.setPrototype(ScriptableObject.getObjectPrototype(scope));
		proxyPrototype.activatePrototypeMap(proxyPrototype.getMaxPrototypeId());
	}

	public Scriptable getRhinoObject() {
		return this;
	}

	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	protected KrollProxySupport createProxy(String creationUrl, Object[] args) {
		return KrollProxy.createProxy(KrollProxy.class, getRhinoObject(), args, creationUrl);
	}

	/**
	 * Runs a script's constructor call: a new instance of the calling prototype's class, bound to
	 * its own new Java proxy.
	 */
	protected Object jsConstructor(Scriptable scope, Object[] args) {
		try {
			KrollProxyPrototype object = getClass().getDeclaredConstructor().newInstance();
			object.setParentScope(ScriptableObject.getTopLevelScope(scope));
			object.createProxy(getClassName(), args);
			return object;
		} catch (Exception e) {
			// A failed construction reaches the script as an error it can catch.
			throw Context.throwAsScriptRuntimeEx(e);
		}
	}

	@Override
	protected int findPrototypeId(String s) {
		return "addEventListener".equals(s) ? Id_addEventListener : 0;
	}

	@Override
	protected void initPrototypeId(int id) {
		if (id != Id_addEventListener) {
			super.initPrototypeId(id);
			return;
		}
		initPrototypeMethod(CLASS_TAG, id, "addEventListener", 2);
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		try {
			if (args.length < 2 || !(args[1] instanceof Function)) {
				throw new IllegalArgumentException("addEventListener: expected an event name and a function");
			}
			KrollProxy proxy = (KrollProxy) ((Proxy) thisObj).getProxy();
			proxy.addEventListener(TypeConverter.jsObjectToJavaString(args[0], thisObj), (Function) args[1]);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
	}

	public String getClassName() {
		return CLASS_TAG;
	}
}
