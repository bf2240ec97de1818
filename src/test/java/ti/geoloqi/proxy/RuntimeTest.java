/*
 * Checks how scripts meet the proxies: listeners are chosen by event type, and argument errors
 * surface as catchable script errors.
 */
package ti.geoloqi.proxy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RuntimeTest extends ScriptTest
{
	@Test
	public void listenersGetTheEventWithItsType() {
		// Both success listeners run in the order they were added, and the failure listener never
		// runs.
		assertEquals("success user/create_anon,true 0", run("var s = new LQSessionProxy(), seen = [], failures = 0;"
			+ " s.addEventListener('success', function (e) { seen.push(e.type + ' ' + e.endpoint); });"
			+ " s.addEventListener('success', function (e) { seen.push(e.response.anonymous); });"
			+ " s.addEventListener('failure', function (e) { failures++; });"
			+ " s.createAnonymousUserAccount(); seen + ' ' + failures"));
	}

	@Test
	public void wrongArgumentsReachTheScriptAsCatchableErrors() {
		// The last message comes from the addEventListener check in KrollProxyPrototype, which
		// rethrows it through Context.throwAsScriptRuntimeEx.
		assertEquals("true,true,true,true", run("var s = new LQSessionProxy(), t = new LQTrackerProxy();"
			+ " [fails(function () { s.authenticateUser('ann'); }, /Invalid number of arguments/),"
			+ "  fails(function () { s.setPushEnabled('true'); }, /expected type Boolean/),"
			+ "  fails(function () { t.setSession({}); }, /expected type Proxy/),"
			+ "  fails(function () { s.addEventListener('success'); }, /expected an event name and a function/)]"));
	}
}
