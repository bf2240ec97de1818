package org.appcelerator.kroll.runtime.rhino;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Stands in for the mobile runtime's TypeConverter class: converts values between script and Java.
 */
public class TypeConverter
{
	public static String jsObjectToJavaString(Object value, Scriptable scope) {
		return value == null || value instanceof Undefined ? null : Context.toString(value);
	}

	public static boolean jsObjectToJavaBoolean(Object value, Scriptable scope) {
		return Context.toBoolean(value);
	}

	public static long jsObjectToJavaLong(Object value, Scriptable scope) {
		return (long) Context.toNumber(value);
	}

	/**
	 * A proxy's script object gives its Java proxy, an array a List, an object a Map, undefined null.
	 */
	public static Object jsObjectToJavaObject(Object value, Scriptable scope) {
		if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) {
			return null;
		}
		if (value instanceof Proxy) {
			return ((Proxy) value).getProxy();
		}
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		if (value instanceof NativeArray) {
			NativeArray array = (NativeArray) value;
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < array.getLength(); i++) {
				list.add(jsObjectToJavaObject(array.get(i, array), scope));
			}
			return list;
		}
		if (value instanceof Scriptable && !(value instanceof Function)) {
			Scriptable object = (Scriptable) value;
			Map<String, Object> map = new LinkedHashMap<>();
			for (Object id : object.getIds()) {
				Object item = id instanceof Integer ? object.get((Integer) id, object) : object.get(id.toString(), object);
				map.put(id.toString(), jsObjectToJavaObject(item, scope));
			}
			return map;
		}
		return value instanceof CharSequence ? value.toString() : value;
	}

	/**
	 * A Java proxy gives its script object, a Map a script object, a List a script array.
	 */
	public static Object javaObjectToJsObject(Object value, Scriptable scope) {
		if (value instanceof KrollProxySupport) {
			return ((KrollProxySupport) value).getRhinoObject();
		}
		Scriptable top = ScriptableObject.getTopLevelScope(scope);
		if (value instanceof Map) {
			Scriptable object = Context.getCurrentContext().newObject(top);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				object.put(entry.getKey().toString(), object, javaObjectToJsObject(entry.getValue(), scope));
			}
			return object;
		}
		if (value instanceof List) {
			Object[] items = ((List<?>) value).stream().map(item -> javaObjectToJsObject(item, scope)).toArray();
			return Context.getCurrentContext().newArray(top, items);
		}
		return value;
	}
}
