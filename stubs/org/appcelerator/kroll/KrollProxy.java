package org.appcelerator.kroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Stands in for the mobile runtime's KrollProxy class: the Java side of a script object, with the
 * event listeners that the script added to it.
 */
public class KrollProxy implements KrollProxySupport
{
	private Scriptable rhinoObject;
	private final Map<String, List<Function>> listeners = new HashMap<>();

	/**
	 * Makes a proxy of the given class, binds it to its script object and hands it the creation
	 * arguments converted to Java.
	 */
	public static KrollProxy createProxy(Class<? extends KrollProxy> proxyClass, Scriptable rhinoObject,
		Object[] args, String creationUrl) {
		KrollProxy proxy;
		try {
			proxy = proxyClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + creationUrl, e);
		}
		proxy.rhinoObject = rhinoObject;
		((Proxy) rhinoObject).setProxy(proxy);
		Object[] javaArgs = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			javaArgs[i] = TypeConverter.jsObjectToJavaObject(args[i], rhinoObject);
		}
		proxy.handleCreationArgs(javaArgs);
		return proxy;
	}

	/**
	 * Takes the arguments that the script passed to the constructor; a plain proxy needs none.
	 */
	protected void handleCreationArgs(Object[] args) {
	}

	public Scriptable getRhinoObject() {
		return rhinoObject;
	}

	public void addEventListener(String name, Function listener) {
		listeners.computeIfAbsent(name, key -> new ArrayList<>()).add(listener);
	}

	/**
	 * Calls each listener added for the event, at once and in order, with the data as a script
	 * object that also carries the event's type.
	 */
	public void fireEvent(String name, Map<String, Object> data) {
		Map<String, Object> event = new HashMap<>(data);
		event.put("type", name);
		Scriptable scope = ScriptableObject.getTopLevelScope(rhinoObject);
		Object jsEvent = TypeConverter.javaObjectToJsObject(event, scope);
		for (Function listener : new ArrayList<>(listeners.getOrDefault(name, List.of()))) {
			listener.call(Context.getCurrentContext(), scope, rhinoObject, new Object[] { jsEvent });
		}
	}
}
