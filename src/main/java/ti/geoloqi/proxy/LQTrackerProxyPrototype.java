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

/*
 * Javascript wrapper for
 * ti.geoloqi.proxy.LQTrackerProxy.
 */
public class LQTrackerProxyPrototype
	extends KrollProxyPrototype
{
	/**
	 * Debug logging in each entry point follows the global debug flag.
	 */
	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "LQTrackerProxyPrototype";
	/**
	 * Used both as the tag matched in execIdCall and as the JS class name.
	 */
	private static final String CLASS_TAG = "LQTrackerProxy";

	private static LQTrackerProxyPrototype lQTrackerProxyPrototype;

	/**
	 * Ids must run contiguously from 1 to MAX_PROTOTYPE_ID. A new method needs a new id, a larger
	 * MAX_PROTOTYPE_ID, and matching cases in findPrototypeId, initPrototypeId and execIdCall.
	 */
	private static final int Id_constructor = 1;
	private static final int Id_uploadLocationQueue = 2;
	private static final int Id_getStatus = 3;
	private static final int Id_canSwitchToProfile = 4;
	private static final int Id_uploadLocationQueueIfNecessary = 5;
	private static final int Id_setProfile = 6;
	private static final int Id_getProfile = 7;
	private static final int Id_setSession = 8;
	private static final int Id_getSession = 9;
	private static final int Id_configureForCurrentProfile = 10;

	public static final int MAX_PROTOTYPE_ID = Id_configureForCurrentProfile;

	/**
	 * No per-instance ids are declared; every property comes from the prototype ids.
	 */
	public static final int MAX_INSTANCE_ID = -1;

	public static LQTrackerProxyPrototype getProxyPrototype() {
		return lQTrackerProxyPrototype;
	}
	
	public static void dispose() {
		if (DBG) {
	    	Log.d(TAG, "dispose()");
		}
		
		// After this the next instance built becomes the shared prototype again; until then
		// getPrototype on other instances returns null.
		lQTrackerProxyPrototype = null;
	}

	/**
	 * Initializes a new instance of this class.
	 */
	public LQTrackerProxyPrototype() {
		// Only the first instance of exactly this class becomes the shared prototype and registers
		// its class; subclasses and later instances never replace it until dispose clears the
		// field.
		if (lQTrackerProxyPrototype == null && getClass().equals(LQTrackerProxyPrototype.class)) {
			lQTrackerProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
	}

	/**
	 * Gets the prototype's parent.
	 * @return The prototype's parent.
	 */
	@Override
	public Scriptable getPrototype() {
		// The shared instance links to the base proxy prototype, and every other instance links to
		// the shared instance, giving the chain proxy, LQTrackerProxy prototype, base prototype.
		if (this == lQTrackerProxyPrototype) {
			// Getter for the prototype of the LQTrackerProxy JS
			// constructor object. This is the parent of the
			// prototype. The prototype's parent is the
			// rhino prototype for its base Java class.
			return KrollProxyPrototype.getProxyPrototype();
		} else {
			// Getter for the JS prototype object for a proxy.
			// The parent of all proxy objects is the LQTrackerProxy
			// prototype object.
			return lQTrackerProxyPrototype;
		}
	}

	/**
	 * Gets the class of the parent of this prototype.
	 * @return The class of the parent of this prototype.
	 */
	protected Class<? extends Proxy> getParent() {
		return KrollProxyPrototype.class;
	}

	/**
	 * Creates a new proxy for this prototype
	 * @param creationUrl The creation URL for the Javascript source
	 * @param arguments The arguments to the proxy constructor
	 * @return A new proxy.
	 */
	protected KrollProxySupport createProxy(String creationUrl, Object[] arguments) {
		return KrollProxy.createProxy(
			LQTrackerProxy.class, getRhinoObject(),
			arguments, creationUrl
		);
	}

	/**
	 * Calls the uploadLocationQueue function on the Java proxy associated
	 * with the specified JS object.
	 * @param cx The Rhino context.
	 * @param thisObj The JS object.
	 * @param args Array of Java objects to be marshaled for use by the underlying Java proxy.
	 * @throws Throwable JS runtime exceptions and others.
	 */
	public void uploadLocationQueue(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
	    	Log.d(TAG, "uploadLocationQueue()");
		}

		try {
			LQTrackerProxy javaObj = (LQTrackerProxy)((Proxy)thisObj).getProxy();

			javaObj.uploadLocationQueue();
		} catch (Throwable e){
			// Any failure, including a thisObj that is not a Proxy, is rethrown as a script
			// runtime exception so JS code can catch it.
			Context.throwAsScriptRuntimeEx(e);
		}
	}

	/**
	 * Calls the getStatus function on the Java proxy associated
	 * with the specified JS object.
	 * @param cx The Rhino context.
	 * @param thisObj The JS object.
	 * @param args Array of Java objects to be marshaled for use by the underlying Java proxy.
	 * @return JS object marshaled from the underlying Java proxy.
	 * @throws Throwable JS runtime exceptions and others.
	 */
	public Object getStatus(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
	    	Log.d(TAG, "getStatus()");
		}

		try {
			LQTrackerProxy javaObj = (LQTrackerProxy)((Proxy)thisObj).getProxy();

			return javaObj.getStatus();
		} catch (Throwable e){
			Context.throwAsScriptRuntimeEx(e);
			// throwAsScriptRuntimeEx always throws; this return exists only because Java requires
			// one on every path.
			return Undefined.instance;
		}
	}

	/**
	 * Calls the canSwitchToProfile function on the Java proxy associated
	 * with the specified JS object.
	 * @param cx The Rhino context.
	 * @param thisObj The JS object.
	 * @param args Array of Java objects to be marshaled for use by the underlying Java proxy.
	 * @return JS object marshaled from the underlying Java proxy.
	 * @throws Throwable JS runtime exceptions and others.
	 */
	public Object canSwitchToProfile(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
	    	Log.d(TAG, "canSwitchToProfile()");
		}

		try {
			LQTrackerProxy javaObj = (LQTrackerProxy)((Proxy)thisObj).getProxy();

			// Missing arguments are rejected, while extra ones are ignored.
			if (args.length < 1) {
				throw new IllegalArgumentException("canSwitchToProfile: Invalid number of arguments. Expected 1 but got " + args.length);
			}

			String jsArg0 = TypeConverter.jsObjectToJavaString(args[0], thisObj);

			return javaObj.canSwitchToProfile(jsArg0);
		} catch (Throwable e){
			Context.throwAsScriptRuntimeEx(e);
			return Undefined.instance;
		}
	}

	/**
	 * Calls the uploadLocationQueueIfNecessary function on the Java proxy associated
	 * with the specified JS object.
	 * @param cx The Rhino context.
	 * @param thisObj The JS object.
	 * @param args Array of Java objects to be marshaled for use by the underlying Java proxy.
	 * @throws Throwable JS runtime exceptions and others.
	 */
	public void uploadLocationQueueIfNecessary(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
	    	Log.d(TAG, "uploadLocationQueueIfNecessary()");
		}

		try {
			LQTrackerProxy javaObj = (LQTrackerProxy)((Proxy)thisObj).getProxy();

			javaObj.uploadLocationQueueIfNecessary();
		} catch (Throwable e){
			Context.throwAsScriptRuntimeEx(e);
		}
	}

	/**
	 * Calls the setProfile function on the Java proxy associated
	 * with the specified JS object.
	 * @param cx The Rhino context.
	 * @param thisObj The JS object.
	 * @param args Array of Java objects to be marshaled for use by the underlying Java proxy.
	 * @return JS object marshaled from the underlying Java proxy.
	 * @throws Throwable JS runtime exceptions and others.
	 */
	public Object setProfile(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
	    	Log.d(TAG, "setProfile()");
		}

		try {
			LQTrackerProxy javaObj = (LQTrackerProxy)((Proxy)thisObj).getProxy();

			if (args.length < 1) {
				throw new IllegalArgumentException("setProfile: Invalid number of arguments. Expected 1 but got " + args.length);
			}

			String jsArg0 = TypeConverter.jsObjectToJavaString(args[0], thisObj);

			return javaObj.setProfile(jsArg0);
		} catch (Throwable e){
			Context.throwAsScriptRuntimeEx(e);
			return Undefined.instance;
		}
	}

	/**
	 * Calls the getProfile function on the Java proxy associated
	 * with the specified JS object.
	 * @param cx The Rhino context.
	 * @param thisObj The JS object.
	 * @param args Array of Java objects to be marshaled for use by the underlying Java proxy.
	 * @return JS object marshaled from the underlying Java proxy.
	 * @throws Throwable JS runtime exceptions and others.
	 */
	public Object getProfile(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
	    	Log.d(TAG, "getProfile()");
		}

		try {
			LQTrackerProxy javaObj = (LQTrackerProxy)((Proxy)thisObj).getProxy();

			return javaObj.getProfile();
		} catch (Throwable e){
			Context.throwAsScriptRuntimeEx(e);
			return Undefined.instance;
		}
	}

	/**
	 * Calls the setSession function on the Java proxy associated
	 * with the specified JS object.
	 * @param cx The Rhino context.
	 * @param thisObj The JS object.
	 * @param args Array of Java objects to be marshaled for use by the underlying Java proxy.
	 * @throws Throwable JS runtime exceptions and others.
	 */
	public void setSession(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
	    	Log.d(TAG, "setSession()");
		}

		try {
			LQTrackerProxy javaObj = (LQTrackerProxy)((Proxy)thisObj).getProxy();

			if (args.length < 1) {
				throw new IllegalArgumentException("setSession: Invalid number of arguments. Expected 1 but got " + args.length);
			}

			// Null is let through to setSession; any other value that is not a Proxy is logged and
			// rejected before conversion.
			if (!((args[0] instanceof Proxy)) && (args[0] != null)) {
				String errorStr = "Invalid value, expected type Proxy, got: " + args[0];
				Log.e(TAG, errorStr);
				throw new IllegalArgumentException(errorStr);
			}

			LQSessionProxy jsArg0 = (LQSessionProxy) TypeConverter.jsObjectToJavaObject(args[0], thisObj);

			javaObj.setSession(jsArg0);
		} catch (Throwable e){
			Context.throwAsScriptRuntimeEx(e);
		}
	}

	/**
	 * Calls the getSession function on the Java proxy associated
	 * with the specified JS object.
	 * @param cx The Rhino context.
	 * @param thisObj The JS object.
	 * @param args Array of Java objects to be marshaled for use by the underlying Java proxy.
	 * @return JS object marshaled from the underlying Java proxy.
	 * @throws Throwable JS runtime exceptions and others.
	 */
	public Object getSession(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
	    	Log.d(TAG, "getSession()");
		}

		try {
			LQTrackerProxy javaObj = (LQTrackerProxy)((Proxy)thisObj).getProxy();

			// The result is wrapped using this prototype as the scope.
			return TypeConverter.javaObjectToJsObject(javaObj.getSession(), this);
		} catch (Throwable e){
			Context.throwAsScriptRuntimeEx(e);
			return Undefined.instance;
		}
	}

	/**
	 * Calls the configureForCurrentProfile function on the Java proxy associated
	 * with the specified JS object.
	 * @param cx The Rhino context.
	 * @param thisObj The JS object.
	 * @param args Array of Java objects to be marshaled for use by the underlying Java proxy.
	 * @throws Throwable JS runtime exceptions and others.
	 */
	public void configureForCurrentProfile(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
	    	Log.d(TAG, "configureForCurrentProfile()");
		}

		try {
			LQTrackerProxy javaObj = (LQTrackerProxy)((Proxy)thisObj).getProxy();

			javaObj.configureForCurrentProfile();
		} catch (Throwable e){
			Context.throwAsScriptRuntimeEx(e);
		}
	}

	@Override
	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}
	
	@Override
	protected int findPrototypeId(String s) {
		int id = 0;
		String X = null;
		switch (s.length()) {
			case 9:
				X="getStatus";id=Id_getStatus; break;
			case 10:
				// Length 10 is shared by four names, so two single-character checks narrow it to
				// one; other lengths map to one name each.
				switch (s.charAt(0)) {
					case 'g':
						switch (s.charAt(9)) {
							case 'e':
								X="getProfile";id=Id_getProfile; break;
							case 'n':
								X="getSession";id=Id_getSession; break;
						}
						break;
					case 's':
						switch (s.charAt(9)) {
							case 'e':
								X="setProfile";id=Id_setProfile; break;
							case 'n':
								X="setSession";id=Id_setSession; break;
						}
						break;
				}
				break;
			case 11:
				X="constructor";id=Id_constructor; break;
			case 18:
				X="canSwitchToProfile";id=Id_canSwitchToProfile; break;
			case 19:
				X="uploadLocationQueue";id=Id_uploadLocationQueue; break;
			case 26:
				X="configureForCurrentProfile";id=Id_configureForCurrentProfile; break;
			case 30:
				X="uploadLocationQueueIfNecessary";id=Id_uploadLocationQueueIfNecessary; break;
		}
		// The length switch picks a candidate without reading every character, so any other string
		// of the same length reaches this point too; the full comparison resets id to 0 (not a
		// prototype property here). For example "getStatuz" has length 9, picks getStatus, fails
		// equals and returns 0. The identity test skips equals when the same String object is
		// passed.
		if (X!=null && X!=s && !X.equals(s)) id = 0;
		return id;
	}

	@Override
	protected void initPrototypeId(int id) {
		// Arity gives the JS length of each function and must match the argument count the method
		// checks for.
		int arity=0;
		String s=null;
		switch (id) {
			case Id_constructor:
				arity = 0;
				s = "constructor";
				break;
			case Id_uploadLocationQueue:
				arity = 0;
				s = "uploadLocationQueue";
				break;
			case Id_getStatus:
				arity = 0;
				s = "getStatus";
				break;
			case Id_canSwitchToProfile:
				arity = 1;
				s = "canSwitchToProfile";
				break;
			case Id_uploadLocationQueueIfNecessary:
				arity = 0;
				s = "uploadLocationQueueIfNecessary";
				break;
			case Id_setProfile:
				arity = 1;
				s = "setProfile";
				break;
			case Id_getProfile:
				arity = 0;
				s = "getProfile";
				break;
			case Id_setSession:
				arity = 1;
				s = "setSession";
				break;
			case Id_getSession:
				arity = 0;
				s = "getSession";
				break;
			case Id_configureForCurrentProfile:
				arity = 0;
				s = "configureForCurrentProfile";
				break;
			// Ids not declared here belong to the base prototype.
			default:
				super.initPrototypeId(id);
				return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}
	
	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
		// Only functions set up with this class's tag are handled here; all others, including
		// inherited ones, go to the base class.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, s, thisObj, args);
		}

		// Walks up to the first LQTrackerProxyPrototype in the chain, and the methods then read
		// the Java proxy from that object. If none is found, thisObj ends as null, the cast in the
		// called method yields null, and getProxy fails inside its try, so the caller sees a
		// script error.
		while (thisObj != null && !(thisObj instanceof LQTrackerProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}

		int id = f.methodId();

		Object result;

		switch (id) {
			// "constructor" property.
			case Id_constructor:
				// Calling the constructor property builds a new proxy through jsConstructor.
				result = jsConstructor(s, args);
				break;
			// Proxy object's uploadLocationQueue method.
			case Id_uploadLocationQueue:
				uploadLocationQueue(cx, thisObj, args);
				// Methods with no Java result give JS undefined.
				result = Undefined.instance;
				break;
			// Proxy object's getStatus method.
			case Id_getStatus:
				result = getStatus(cx, thisObj, args);
				break;
			// Proxy object's canSwitchToProfile method.
			case Id_canSwitchToProfile:
				result = canSwitchToProfile(cx, thisObj, args);
				break;
			// Proxy object's uploadLocationQueueIfNecessary method.
			case Id_uploadLocationQueueIfNecessary:
				uploadLocationQueueIfNecessary(cx, thisObj, args);
				result = Undefined.instance;
				break;
			// Proxy object's setProfile method.
			case Id_setProfile:
				result = setProfile(cx, thisObj, args);
				break;
			// Proxy object's getProfile method.
			case Id_getProfile:
				result = getProfile(cx, thisObj, args);
				break;
			// Proxy object's setSession method.
			case Id_setSession:
				setSession(cx, thisObj, args);
				result = Undefined.instance;
				break;
			// Proxy object's getSession method.
			case Id_getSession:
				result = getSession(cx, thisObj, args);
				break;
			// Proxy object's configureForCurrentProfile method.
			case Id_configureForCurrentProfile:
				configureForCurrentProfile(cx, thisObj, args);
				result = Undefined.instance;
				break;
			default:
				// An id with this class's tag but no case here means the tables above have drifted
				// apart.
				throw new IllegalArgumentException(String.valueOf(id));
		}

		return result;
	}

	public String getClassName() {
		return CLASS_TAG;
	}
}
