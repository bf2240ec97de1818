/*
 * Gives each test class one API server on a free port and each test a fresh Rhino scope with the
 * prelude loaded. run evaluates script text in that scope and returns its last value. Rhino ties
 * the context entered in makeScope to the thread, so dispose must exit it on the same thread.
 */
package ti.geoloqi.proxy;

import java.net.ServerSocket;
import java.util.prefs.Preferences;

import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.KrollRuntime;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import com.sun.net.httpserver.HttpServer;

import server.ApiServer;

/**
 * Runs scripts in a scope made by the host runner, against the API server stand-in on a free port.
 * In the scripts, session() makes a session whose events land in `last`, and fails(f, pattern)
 * tells whether f throws an error whose message matches.
 */
public abstract class ScriptTest
{
	private static final String PRELUDE = "var last; function keep(e) { last = e; }"
		+ " function session() { var s = new LQSessionProxy(); s.addEventListener('success', keep);"
		+ " s.addEventListener('failure', keep); return s; }"
		+ " function fails(f, pattern) { try { f(); return 'no error'; } catch (e) { return pattern.test(e.message); } }";
	private static HttpServer server;
	private Context cx;
	private Scriptable scope;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start(0);
		// Port 0 lets the system pick a free port, and the property points every session's request
		// at it.
		System.setProperty("geoloqi.api.url", "http://localhost:" + server.getAddress().getPort() + "/1/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void makeScope() throws Exception {
		// Without this, an account saved by an earlier test would make restoreSavedSession return
		// true.
		Preferences.userNodeForPackage(LQSessionProxy.class).clear();
		cx = Context.enter();
		scope = KrollRuntime.createScope(cx);
		run(PRELUDE);
	}

	@After
	public void dispose() {
		KrollGeneratedBindings.dispose();
		Context.exit();
	}

	/**
	 * The script's last value, as text.
	 */
	protected String run(String script) {
		return Context.toString(cx.evaluateString(scope, script, "test", 1, null));
	}

	/**
	 * Runs the script while the API's URL points at a port where nothing listens.
	 */
	protected String runWithServerDown(String script) throws Exception {
		String url = System.getProperty("geoloqi.api.url");
		// Binding port 0 and closing the socket at once yields a port that nothing listens on, so
		// connections are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("geoloqi.api.url", "http://localhost:" + closed.getLocalPort() + "/1/");
		}
		try {
			return run(script);
		} finally {
			// Restored even when the script throws, so later runs in the same test reach the
			// server again.
			System.setProperty("geoloqi.api.url", url);
		}
	}
}
