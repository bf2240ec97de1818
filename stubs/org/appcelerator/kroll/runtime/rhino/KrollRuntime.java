package org.appcelerator.kroll.runtime.rhino;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.appcelerator.kroll.KrollProxyPrototype;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.tools.shell.Global;

import ti.geoloqi.proxy.LQLocationProxyPrototype;
import ti.geoloqi.proxy.LQSessionProxyPrototype;
import ti.geoloqi.proxy.LQTrackerProxyPrototype;

/**
 * Stands in for the host app of the mobile runtime, and does its part and no more: a Rhino scope
 * with print and the module's three classes, in which it runs the app script named on the command
 * line.
 */
public class KrollRuntime
{
	public static Scriptable createScope(Context cx) {
		cx.setLanguageVersion(Context.VERSION_ES6);
		Global scope = new Global(cx);
		KrollProxyPrototype.init(scope);
		new LQSessionProxyPrototype().exportAsJSClass(LQSessionProxyPrototype.MAX_PROTOTYPE_ID, scope, false);
		new LQTrackerProxyPrototype().exportAsJSClass(LQTrackerProxyPrototype.MAX_PROTOTYPE_ID, scope, false);
		new LQLocationProxyPrototype().exportAsJSClass(LQLocationProxyPrototype.MAX_PROTOTYPE_ID, scope, false);
		return scope;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: KrollRuntime app.js");
			System.exit(2);
		}
		int exitCode = 0;
		Context cx = Context.enter();
		try (Reader script = Files.newBufferedReader(Path.of(args[0]))) {
			cx.evaluateReader(createScope(cx), script, args[0], 1, null);
		} catch (RhinoException e) {
			System.err.println("Uncaught script error: " + e.getMessage());
			System.err.print(e.getScriptStackTrace());
			exitCode = 1;
		} finally {
			KrollGeneratedBindings.dispose();
			Context.exit();
		}
		System.exit(exitCode);
	}
}
