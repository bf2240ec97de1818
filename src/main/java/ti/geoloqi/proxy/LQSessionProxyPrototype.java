/*
 * Exposes the methods of LQSessionProxy to Rhino JavaScript as prototype functions, each keyed by
 * a small integer id. Rhino's id-based prototype machinery calls findPrototypeId to turn a
 * property name into an id, initPrototypeId to build the function object with its name and arity,
 * and execIdCall when script invokes it. execIdCall first resolves thisObj to an
 * LQSessionProxyPrototype on the prototype chain. The per-method wrapper then checks the argument
 * count, converts the JS values with TypeConverter, and calls the Java method of the same name on
 * the backing proxy. One shared instance is held in a static field; it is set on first
 * construction and cleared by dispose.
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

public class LQSessionProxyPrototype
	extends KrollProxyPrototype
{
	/**
	 * Read once at class load; when false, every wrapper skips its debug log line.
	 */
	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "LQSessionProxyPrototype";
	/**
	 * This tag is put on each function object in initPrototypeId and checked in execIdCall, so the
	 * two must stay equal; getClassName also returns it.
	 */
	private static final String CLASS_TAG = "LQSessionProxy";
	/**
	 * The shared prototype, or null before the first construction and after dispose.
	 */
	private static LQSessionProxyPrototype lQSessionProxyPrototype = null;
	
	public static LQSessionProxyPrototype getProxyPrototype() {
		return lQSessionProxyPrototype;
	}
	
	/**
	 * After this call, getProxyPrototype returns null until a new LQSessionProxyPrototype is
	 * constructed and claims the slot again.
	 */
	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		lQSessionProxyPrototype = null;
	}

	public LQSessionProxyPrototype()
	{
		// Only an object of exactly this class, not a subclass, can claim the slot, and only while
		// it is empty. The first such instance is kept and later instances leave it alone, so
		// registration with KrollGeneratedBindings happens once per fill of the slot.
		if ((lQSessionProxyPrototype == null) && getClass().equals(LQSessionProxyPrototype.class)) {
			lQSessionProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}
		
	}
	
	/**
	 * Builds a two-level chain: the shared instance links to the base Kroll prototype, and any
	 * other instance links to the shared one, so lookups reach these methods before the base ones.
	 */
	@Override
	public Scriptable getPrototype() {
		if (this == lQSessionProxyPrototype) {
			return KrollProxyPrototype.getProxyPrototype();
		}
		return lQSessionProxyPrototype;
	}
	
	protected Class<? extends Proxy> getParent() {
		return KrollProxyPrototype.class;
	}
	
	/**
	 * Creates the Java LQSessionProxy bound to this Rhino object, passing on the script arguments
	 * and the creation URL.
	 */
	protected KrollProxySupport createProxy(String creationUrl, Object[] args) {
		return KrollProxy.createProxy(LQSessionProxy.class, getRhinoObject(), args, creationUrl);
	}

	/**
	 * Template for every wrapper below: log, unwrap the Java proxy, check the argument count,
	 * convert arguments, delegate, and turn any Throwable into a script exception.
	 */
	public void runPostRequestWithJSONArray(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "runPostRequestWithJSONArray()");
		}
		
	    try {
	        // The cast comes before the argument check. If thisObj is not a Proxy, or is null
	        // because execIdCall found no matching prototype, the cast or the call throws inside
	        // the try and surfaces as a script error.
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	// Only a minimum is enforced: extra arguments are ignored, and fewer than two throw.
	    	if (args.length < 2) {
	    		throw new IllegalArgumentException("runPostRequestWithJSONArray: Invalid number of arguments. Expected 2 but got " + args.length);
	    	}

	    	String endpoint = TypeConverter.jsObjectToJavaString(args[0], thisObj);
	    	// The second argument is converted generically and passed as a plain Object, so the
	    	// proxy method decides what shapes it accepts.
	    	java.lang.Object params = TypeConverter.jsObjectToJavaObject(args[1], thisObj);
	    	proxy.runPostRequestWithJSONArray(endpoint, params);
	    } catch (Throwable t) {
	        // Context.throwAsScriptRuntimeEx always throws, so the exception reaches the script
	        // caller and nothing after this line runs.
	        Context.throwAsScriptRuntimeEx(t);
	    }
	}

	public void runAPIRequest(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "runAPIRequest()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	// Order is fixed: endpoint, then HTTP method, then params.
	    	if (args.length < 3) {
	    		throw new IllegalArgumentException("runAPIRequest: Invalid number of arguments. Expected 3 but got " + args.length);
	    	}

	    	String endpoint = TypeConverter.jsObjectToJavaString(args[0], thisObj);
	    	String httpMethod = TypeConverter.jsObjectToJavaString(args[1], thisObj);
	    	java.lang.Object params = TypeConverter.jsObjectToJavaObject(args[2], thisObj);
	    	proxy.runAPIRequest(endpoint, httpMethod, params);
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	}

	public Object isPushEnabled(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "isPushEnabled()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	return proxy.isPushEnabled();
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	    // Reached only if throwAsScriptRuntimeEx returned, which it does not; the line satisfies
	    // the compiler's need for a return value.
	    return Undefined.instance;
	}

	public void runGetRequest(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "runGetRequest()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	if (args.length < 1) {
	    		throw new IllegalArgumentException("runGetRequest: Invalid number of arguments. Expected 1 but got " + args.length);
	    	}

	    	String endpoint = TypeConverter.jsObjectToJavaString(args[0], thisObj);
	    	proxy.runGetRequest(endpoint);
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	}

	public Object isAnonymous(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "isAnonymous()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	return proxy.isAnonymous();
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	    return Undefined.instance;
	}

	public void setPushEnabled(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "setPushEnabled()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	if (args.length < 1) {
	    		throw new IllegalArgumentException("setPushEnabled: Invalid number of arguments. Expected 1 but got " + args.length);
	    	}

	    	// The raw argument must already be a Java Boolean before conversion. A number such as
	    	// 1 or the string "true" is logged and rejected rather than coerced.
	    	if (!(args[0] instanceof Boolean)) {
	    		String errorStr = "Invalid value, expected type Boolean, got: " + args[0];
	    		Log.e(TAG, errorStr);
	    		throw new IllegalArgumentException(errorStr);
	    	}
	    	boolean enabled = TypeConverter.jsObjectToJavaBoolean(args[0], thisObj);
	    	proxy.setPushEnabled(enabled);
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	}

	public void createAccountWithUsername(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "createAccountWithUsername()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	if (args.length < 2) {
	    		throw new IllegalArgumentException("createAccountWithUsername: Invalid number of arguments. Expected 2 but got " + args.length);
	    	}

	    	String username = TypeConverter.jsObjectToJavaString(args[0], thisObj);
	    	String password = TypeConverter.jsObjectToJavaString(args[1], thisObj);
	    	proxy.createAccountWithUsername(username, password);
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	}

	public void createAnonymousUserAccount(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "createAnonymousUserAccount()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	proxy.createAnonymousUserAccount();
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	}

	public Object restoreSavedSession(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "restoreSavedSession()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	return proxy.restoreSavedSession();
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	    return Undefined.instance;
	}

	public void runPostRequestWithJSONObject(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "runPostRequestWithJSONObject()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	if (args.length < 2) {
	    		throw new IllegalArgumentException("runPostRequestWithJSONObject: Invalid number of arguments. Expected 2 but got " + args.length);
	    	}

	    	String endpoint = TypeConverter.jsObjectToJavaString(args[0], thisObj);
	    	java.lang.Object params = TypeConverter.jsObjectToJavaObject(args[1], thisObj);
	    	proxy.runPostRequestWithJSONObject(endpoint, params);
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	}

	public void registerDeviceToken(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "registerDeviceToken()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	if (args.length < 1) {
	    		throw new IllegalArgumentException("registerDeviceToken: Invalid number of arguments. Expected 1 but got " + args.length);
	    	}

	    	String token = TypeConverter.jsObjectToJavaString(args[0], thisObj);
	    	proxy.registerDeviceToken(token);
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	}

	public Object formatTimeStamp(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "formatTimeStamp()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	if (args.length < 1) {
	    		throw new IllegalArgumentException("formatTimeStamp: Invalid number of arguments. Expected 1 but got " + args.length);
	    	}

	    	// The script number is converted to a Java long before it is handed to the proxy.
	    	long timestamp = TypeConverter.jsObjectToJavaLong(args[0], thisObj);
	    	return proxy.formatTimeStamp(timestamp);
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	    return Undefined.instance;
	}

	public Object getUSerName(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getUSerName()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	return proxy.getUSerName();
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	    return Undefined.instance;
	}

	public void authenticateUser(Context context, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "authenticateUser()");
		}
		
	    try {
	        LQSessionProxy proxy = ((LQSessionProxy) ((Proxy) thisObj).getProxy());

	    	if (args.length < 2) {
	    		throw new IllegalArgumentException("authenticateUser: Invalid number of arguments. Expected 2 but got " + args.length);
	    	}

	    	String username = TypeConverter.jsObjectToJavaString(args[0], thisObj);
	    	String password = TypeConverter.jsObjectToJavaString(args[1], thisObj);
	    	proxy.authenticateUser(username, password);
	    } catch (Throwable t) {
	        Context.throwAsScriptRuntimeEx(t);
	    }
	}

	/**
	 * Ids run contiguously from 1 to 15, and 0 is reserved for no match in findPrototypeId. Adding
	 * a method needs a new id here, an updated MAX_PROTOTYPE_ID, and matching cases in
	 * findPrototypeId, initPrototypeId and execIdCall.
	 */
	private static final int
		Id_constructor = 1,
		Id_runPostRequestWithJSONArray = 2,
		Id_runAPIRequest = 3,
		Id_isPushEnabled = 4,
		Id_runGetRequest = 5,
		Id_isAnonymous = 6,
		Id_setPushEnabled = 7,
		Id_createAccountWithUsername = 8,
		Id_createAnonymousUserAccount = 9,
		Id_restoreSavedSession = 10,
		Id_runPostRequestWithJSONObject = 11,
		Id_registerDeviceToken = 12,
		Id_formatTimeStamp = 13,
		Id_getUSerName = 14,
		Id_authenticateUser = 15;

	/**
	 * Must equal the highest id above, since it is returned as the size of the id range.
	 */
	public static final int MAX_PROTOTYPE_ID = Id_authenticateUser;
	
	public static final int MAX_INSTANCE_ID = -1;

	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}
	
	/**
	 * Returns the id for a known method name, or 0 for any other name. The name's length, and for
	 * shared lengths one character, chooses a single candidate, then the full string check
	 * confirms it. For example, "runGetRequest" has length 13 and charAt(3) is 'G', so it matches
	 * id 5. "runXetRequest" has no case for 'X', so X stays null and 0 is returned. A 15-character
	 * name other than "formatTimeStamp" selects that candidate, then fails the equals check and is
	 * reset to 0.
	 */
	protected int findPrototypeId(String s)
	{
		int id = 0;
		String X = null;

		// Pick a candidate by length and a distinguishing character, then confirm the full name
		switch (s.length()) {
			case 11:
				switch (s.charAt(0)) {
					case 'c':
						X = "constructor"; id = Id_constructor;
						break;
					case 'g':
						X = "getUSerName"; id = Id_getUSerName;
						break;
					case 'i':
						X = "isAnonymous"; id = Id_isAnonymous;
						break;
				}
				break;
			case 13:
				// Index 3 separates the three 13-character names: 'A' in runAPIRequest, 'G' in
				// runGetRequest, 'u' in isPushEnabled.
				switch (s.charAt(3)) {
					case 'A':
						X = "runAPIRequest"; id = Id_runAPIRequest;
						break;
					case 'G':
						X = "runGetRequest"; id = Id_runGetRequest;
						break;
					case 'u':
						X = "isPushEnabled"; id = Id_isPushEnabled;
						break;
				}
				break;
			case 14:
				X = "setPushEnabled"; id = Id_setPushEnabled;
				break;
			case 15:
				X = "formatTimeStamp"; id = Id_formatTimeStamp;
				break;
			case 16:
				X = "authenticateUser"; id = Id_authenticateUser;
				break;
			case 19:
				// Index 2 separates the two 19-character names: 'g' in registerDeviceToken and 's'
				// in restoreSavedSession.
				switch (s.charAt(2)) {
					case 'g':
						X = "registerDeviceToken"; id = Id_registerDeviceToken;
						break;
					case 's':
						X = "restoreSavedSession"; id = Id_restoreSavedSession;
						break;
				}
				break;
			case 25:
				X = "createAccountWithUsername"; id = Id_createAccountWithUsername;
				break;
			case 26:
				X = "createAnonymousUserAccount"; id = Id_createAnonymousUserAccount;
				break;
			case 27:
				X = "runPostRequestWithJSONArray"; id = Id_runPostRequestWithJSONArray;
				break;
			case 28:
				X = "runPostRequestWithJSONObject"; id = Id_runPostRequestWithJSONObject;
				break;
		}

		// The identity test is a shortcut for the same string instance; otherwise a candidate
		// whose content differs cancels the id.
		if (X != null && X != s && !X.equals(s)) {
			id = 0;
		}
		return id;
	}
	/**
	 * Called once for each id to build that function object. The arity set here is what the JS
	 * function reports, but it is not enforced; each wrapper checks its own minimum count. Ids
	 * outside this class's range are passed to the parent prototype.
	 */
	@Override
	protected void initPrototypeId(int id)
	{
		String s;
		int arity;
		switch (id) {
			case Id_constructor:
				arity = 0;
				s = "constructor";
				break;
			case Id_runPostRequestWithJSONArray:
				arity = 2;
				s = "runPostRequestWithJSONArray";
				break;
			case Id_runAPIRequest:
				arity = 3;
				s = "runAPIRequest";
				break;
			case Id_isPushEnabled:
				arity = 0;
				s = "isPushEnabled";
				break;
			case Id_runGetRequest:
				arity = 1;
				s = "runGetRequest";
				break;
			case Id_isAnonymous:
				arity = 0;
				s = "isAnonymous";
				break;
			case Id_setPushEnabled:
				arity = 1;
				s = "setPushEnabled";
				break;
			case Id_createAccountWithUsername:
				arity = 2;
				s = "createAccountWithUsername";
				break;
			case Id_createAnonymousUserAccount:
				arity = 0;
				s = "createAnonymousUserAccount";
				break;
			case Id_restoreSavedSession:
				arity = 0;
				s = "restoreSavedSession";
				break;
			case Id_runPostRequestWithJSONObject:
				arity = 2;
				s = "runPostRequestWithJSONObject";
				break;
			case Id_registerDeviceToken:
				arity = 1;
				s = "registerDeviceToken";
				break;
			case Id_formatTimeStamp:
				arity = 1;
				s = "formatTimeStamp";
				break;
			case Id_getUSerName:
				arity = 0;
				s = "getUSerName";
				break;
			case Id_authenticateUser:
				arity = 2;
				s = "authenticateUser";
				break;
			default:
				super.initPrototypeId(id);
				return;
		}
		// The function object is tagged with CLASS_TAG so that execIdCall routes its calls back to
		// this class.
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}
	/**
	 * Functions not tagged CLASS_TAG belong to the parent and are passed to it unchanged.
	 */
	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		// The receiver may be an object that inherits from this prototype, so the loop climbs the
		// chain to the first LQSessionProxyPrototype. If none is found, thisObj ends up null.
		while (thisObj != null && !(thisObj instanceof LQSessionProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}

		int id = f.methodId();
		switch (id) {
			// Construction goes through jsConstructor, which presumably leads to createProxy,
			// rather than through any wrapper.
			case Id_constructor:
				return jsConstructor(scope, args);

			// Void wrappers produce undefined for the script caller. Value-returning wrappers pass
			// their result straight through.
			case Id_runPostRequestWithJSONArray:
				runPostRequestWithJSONArray(cx, thisObj, args);
				return Undefined.instance;

			case Id_runAPIRequest:
				runAPIRequest(cx, thisObj, args);
				return Undefined.instance;

			case Id_isPushEnabled:
				return isPushEnabled(cx, thisObj, args);

			case Id_runGetRequest:
				runGetRequest(cx, thisObj, args);
				return Undefined.instance;

			case Id_isAnonymous:
				return isAnonymous(cx, thisObj, args);

			case Id_setPushEnabled:
				setPushEnabled(cx, thisObj, args);
				return Undefined.instance;

			case Id_createAccountWithUsername:
				createAccountWithUsername(cx, thisObj, args);
				return Undefined.instance;

			case Id_createAnonymousUserAccount:
				createAnonymousUserAccount(cx, thisObj, args);
				return Undefined.instance;

			case Id_restoreSavedSession:
				return restoreSavedSession(cx, thisObj, args);

			case Id_runPostRequestWithJSONObject:
				runPostRequestWithJSONObject(cx, thisObj, args);
				return Undefined.instance;

			case Id_registerDeviceToken:
				registerDeviceToken(cx, thisObj, args);
				return Undefined.instance;

			case Id_formatTimeStamp:
				return formatTimeStamp(cx, thisObj, args);

			case Id_getUSerName:
				return getUSerName(cx, thisObj, args);

			case Id_authenticateUser:
				authenticateUser(cx, thisObj, args);
				return Undefined.instance;

		}
		// Reached only by a function tagged CLASS_TAG whose id has no case above. The message is
		// the numeric id.
		throw new IllegalArgumentException(String.valueOf(id));
	}

	public String getClassName() {
		return CLASS_TAG;
	}
}
