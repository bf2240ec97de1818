/*
 * Exposes LQLocationProxy methods to Rhino JavaScript through a prototype object that maps method
 * names to numeric ids. A name lookup goes through findPrototypeId, initPrototypeId registers a
 * function with that id and arity under the class tag, and each script call reaches execIdCall,
 * which walks up to this prototype and dispatches to a wrapper. Each wrapper takes the native
 * LQLocationProxy from the Rhino object, forwards the call, and rethrows any Throwable as a script
 * runtime error. A static instance serves as the shared prototype until dispose clears it.
 */
package ti.geoloqi.proxy;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyPrototype;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class LQLocationProxyPrototype
	extends KrollProxyPrototype
{
	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "LQLocationProxyPrototype";
	private static final String CLASS_TAG = "LQLocationProxy";

	/**
	 * Holds the first instance built whose class is exactly LQLocationProxyPrototype; dispose
	 * resets it to null so a later construction can take the slot again.
	 */
	private static LQLocationProxyPrototype prototypeInstance;

	public static LQLocationProxyPrototype getProxyPrototype()
	{
		return prototypeInstance;
	}

	public static void dispose()
	{
		if (DBG) {
			Log.d(TAG, "dispose()");
		}

		prototypeInstance = null;
	}

	public LQLocationProxyPrototype()
	{
		// Set the singleton instance when creating a most-subclassed
		// prototype object.
		if (prototypeInstance == null) {
			// Only the exact class claims the slot, so a subclass running this constructor never
			// registers itself as this class's prototype.
			if (getClass().equals(LQLocationProxyPrototype.class)) {
				prototypeInstance = this;
			// Keep track of which prototypes are actually used at runtime.
				KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
			}
		}

		putConst("MINIMUM_ACCURACY", this, "MINIMUM_ACCURACY");
	}

	@Override
	public Scriptable getPrototype()
	{
		// The singleton chains to the base proxy prototype, while any other instance chains to the
		// singleton so its lookups reach these methods; after dispose, a non-singleton instance
		// gets null here.
		return (this == prototypeInstance) ? KrollProxyPrototype.getProxyPrototype() : prototypeInstance;
	}

	@Override
	protected Class<? extends Proxy> getParent()
	{
		return KrollProxyPrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(String fullAPIName, Object[] creationArguments)
	{
		return KrollProxy.createProxy(LQLocationProxy.class, getRhinoObject(), creationArguments, fullAPIName);
	}

	public Object isAccurate(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "isAccurate()");
		}

		try {
			LQLocationProxy javaProxy = (LQLocationProxy) ((Proxy) thisObj).getProxy();
			return javaProxy.isAccurate();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			// throwAsScriptRuntimeEx raises the error as a script exception; this return only
			// gives the compiler a result.
			return Undefined.instance;
		}
	}

	public void setBattery(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "setBattery()");
		}

		try {
			LQLocationProxy javaProxy = (LQLocationProxy) ((Proxy) thisObj).getProxy();
			// The argument check runs after the cast, so a wrong receiver fails first; with no
			// argument the call fails as a script error instead of an index error.
			if (args.length < 1) {
				throw new IllegalArgumentException("setBattery: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			// Only the first JS argument is converted to a Java String; extra arguments are
			// ignored.
			java.lang.String arg0 = TypeConverter.jsObjectToJavaString(args[0], thisObj);
			javaProxy.setBattery(arg0);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object getBattery(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getBattery()");
		}

		try {
			LQLocationProxy javaProxy = (LQLocationProxy) ((Proxy) thisObj).getProxy();
			return javaProxy.getBattery();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			return Undefined.instance;
		}
	}

	public Object getSystemBatteryLevel(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getSystemBatteryLevel()");
		}

		try {
			LQLocationProxy javaProxy = (LQLocationProxy) ((Proxy) thisObj).getProxy();
			return javaProxy.getSystemBatteryLevel();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			return Undefined.instance;
		}
	}

	public Object toJson(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "toJson()");
		}

		try {
			LQLocationProxy javaProxy = (LQLocationProxy) ((Proxy) thisObj).getProxy();
			return javaProxy.toJson();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			return Undefined.instance;
		}
	}

	/**
	 * Ids start at 1 because findPrototypeId returns 0 for an unknown name; MAX_PROTOTYPE_ID must
	 * equal the highest id, so a new method needs an id after Id_toJson and an update there.
	 */
	private static final int Id_constructor = 1,
		Id_isAccurate = 2,
		Id_setBattery = 3,
		Id_getBattery = 4,
		Id_getSystemBatteryLevel = 5,
		Id_toJson = 6;
	public static final int MAX_PROTOTYPE_ID = Id_toJson,
		MAX_INSTANCE_ID = -1;

	@Override
	protected int getMaxPrototypeId()
	{
		return MAX_PROTOTYPE_ID;
	}

	@Override
	protected int findPrototypeId(String s)
	{
		int id = 0;
		String X = null;

		// Length picks one candidate name, and for length 10 the first letter picks among three.
		// For example "getBattery" has length 10 and starts with 'g', giving id 4, while
		// "getBatteryX" has length 11, gets candidate "constructor", fails the equality check and
		// yields 0.
		switch (s.length()) {
			case 6:
				X = "toJson";
				id = Id_toJson;
				break;
			case 10:
				{
					int c = s.charAt(0);
					if (c == 's') {
						X = "setBattery";
						id = Id_setBattery;
					} else if (c == 'g') {
						X = "getBattery";
						id = Id_getBattery;
					} else if (c == 'i') {
						X = "isAccurate";
						id = Id_isAccurate;
					}
				}
				break;
			case 11:
				X = "constructor";
				id = Id_constructor;
				break;
			case 21:
				X = "getSystemBatteryLevel";
				id = Id_getSystemBatteryLevel;
				break;
			default:
				break;
		}
		// The identity test skips equals when the same string object is passed; any mismatch
		// resets id to 0.
		if (X != null && X != s && !X.equals(s)) {
			id = 0;
		}
		return id;
	}

	@Override
	protected void initPrototypeId(int id)
	{
		String name;
		int arity;
		switch (id) {
			case Id_constructor: arity = 0; name = "constructor"; break;
			case Id_isAccurate: arity = 0; name = "isAccurate"; break;
			case Id_setBattery: arity = 1; name = "setBattery"; break;
			case Id_getBattery: arity = 0; name = "getBattery"; break;
			case Id_getSystemBatteryLevel: arity = 0; name = "getSystemBatteryLevel"; break;
			case Id_toJson: arity = 0; name = "toJson"; break;
			default:
				// Ids outside this class's set go to the parent's initialization.
				super.initPrototypeId(id);
				return;
		}
		// Registering under CLASS_TAG lets execIdCall tell these functions from inherited ones.
		initPrototypeMethod(CLASS_TAG, id, name, arity);
	}

	@Override
	public Object execIdCall(IdFunctionObject f,
			Context cx, Scriptable scope,
			Scriptable thisObj, Object[] args)
	{
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}

		// The receiver may be an object further down the chain; climbing to the first
		// LQLocationProxyPrototype gives the wrappers something to cast to Proxy. If none is
		// found, thisObj becomes null and the wrapper's call fails inside its try, surfacing as a
		// script error.
		while (thisObj != null && !(thisObj instanceof LQLocationProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}
		int id = f.methodId();
		Object result;
		switch (id) {
			case Id_constructor:
				result = jsConstructor(scope, args);
				break;
			case Id_isAccurate:
				result = isAccurate(cx, thisObj, args);
				break;
			case Id_setBattery:
				setBattery(cx, thisObj, args);
				// setBattery returns nothing, so the script sees undefined.
				result = Undefined.instance;
				break;
			case Id_getBattery:
				result = getBattery(cx, thisObj, args);
				break;
			case Id_getSystemBatteryLevel:
				result = getSystemBatteryLevel(cx, thisObj, args);
				break;
			case Id_toJson:
				result = toJson(cx, thisObj, args);
				break;
			default:
				// Reached only if an id carrying this tag has no case here.
				throw new IllegalArgumentException(String.valueOf(id));
		}
		return result;
	}

	@Override
	public String getClassName()
	{
		return CLASS_TAG;
	}

}
