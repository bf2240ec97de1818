package org.appcelerator.kroll.runtime.rhino;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stands in for the mobile runtime's KrollGeneratedBindings class: it records the prototype classes
 * in use, so that dispose() lets a new scope start from fresh prototypes.
 */
public class KrollGeneratedBindings
{
	private static final Set<Class<?>> usedPrototypeClasses = new LinkedHashSet<>();

	public static void registerUsedPrototypeClass(Class<?> prototypeClass) {
		usedPrototypeClasses.add(prototypeClass);
	}

	/**
	 * Calls the static dispose() of each recorded prototype class.
	 */
	public static void dispose() {
		for (Class<?> prototypeClass : usedPrototypeClasses) {
			try {
				prototypeClass.getMethod("dispose").invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		usedPrototypeClasses.clear();
	}
}
