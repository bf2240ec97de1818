/*
 * Drives the session from script against the API server that ScriptTest starts, reading each
 * call's outcome from the last event. Saved Preferences persist within a test, so several tests
 * create more than one session to check what a second session restores.
 */
package ti.geoloqi.proxy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LQSessionProxyTest extends ScriptTest
{
	@Test
	public void createsAnAnonymousAccount() {
		// The expected null means no username came back for the anonymous account.
		assertEquals("success true null true", run("var s = session(); s.createAnonymousUserAccount();"
			+ " last.type + ' ' + s.isAnonymous() + ' ' + s.getUSerName() + ' ' + (last.response.access_token.length > 0)"));
	}

	@Test
	public void createsANamedAccount() {
		assertEquals("success ann false", run("var s = session(); s.createAccountWithUsername('ann', 'pw');"
			+ " last.type + ' ' + s.getUSerName() + ' ' + s.isAnonymous()"));
	}

	@Test
	public void signsInToAnExistingAccount() {
		// A throwaway session makes the account, so the second session can get its token only from
		// authenticateUser.
		assertEquals("success bob false", run("session().createAccountWithUsername('bob', 'pw'); var s = session();"
			+ " s.authenticateUser('bob', 'pw'); last.type + ' ' + s.getUSerName() + ' ' + s.isAnonymous()"));
	}

	@Test
	public void restoresTheSavedAccount() {
		// before is false because ScriptTest clears Preferences; the later session never signs in,
		// so the profile request succeeds only with the restored token.
		assertEquals("false true cid false cid", run("var before = session().restoreSavedSession();"
			+ " session().createAccountWithUsername('cid', 'pw'); var s = session(), after = s.restoreSavedSession();"
			+ " s.runGetRequest('account/profile');"
			+ " [before, after, s.getUSerName(), s.isAnonymous(), last.response.username].join(' ')"));
	}

	@Test
	public void keepsThePushPreferenceWithTheSavedSession() {
		// Push is set after sign-in, so only setPushEnabled's own write carries it to the restored
		// session.
		assertEquals("false true true", run("var s = session(), before = s.isPushEnabled();"
			+ " s.createAnonymousUserAccount(); s.setPushEnabled(true); var r = session(); r.restoreSavedSession();"
			+ " [before, s.isPushEnabled(), r.isPushEnabled()].join(' ')"));
	}

	@Test
	public void callsAnyEndpoint() {
		// Expects a count of 1 for each one-fix upload, then reads the history through a GET whose
		// params become a query string.
		assertEquals("1 1 success 1 3 x", run("var s = session(), out = []; s.createAnonymousUserAccount();"
			+ " s.runPostRequestWithJSONArray('location/update', [{latitude: 1, longitude: 2}]); out.push(last.response.count);"
			+ " s.runAPIRequest('location/update', 'POST', [{latitude: 3, longitude: 4}]); out.push(last.response.count);"
			+ " s.runPostRequestWithJSONObject('account/set_push_token', {token: 'x'}); out.push(last.type);"
			+ " s.runAPIRequest('location/history', 'GET', {count: 1});"
			+ " out.push(last.response.locations.length, last.response.locations[0].latitude);"
			+ " s.runGetRequest('account/profile'); out.push(last.response.push_token); out.join(' ')"));
	}

	@Test
	public void registersTheDeviceToken() {
		// The profile read after registering shows the token that the server now holds.
		assertEquals("success tok-1", run("var s = session(); s.createAnonymousUserAccount(); s.registerDeviceToken('tok-1');"
			+ " var sent = last.type; s.runGetRequest('account/profile'); sent + ' ' + last.response.push_token"));
	}

	@Test
	public void formatsTimeStampsInUtc() {
		assertEquals("2012-03-06T02:13:20Z", run("session().formatTimeStamp(1331000000000)"));
	}

	@Test
	public void refusedCallsEndInFailureEvents() {
		// Expected in turn: wrong password, taken username, empty username, no token, unknown
		// endpoint and a fix without longitude.
		assertEquals("failure 401,failure 409,failure 400,failure 401,failure 404,failure 400", run(
			"session().createAccountWithUsername('dan', 'pw'); var s = session(), out = [];"
			+ " function check(call) { call(); out.push(last.type + ' ' + last.status); }"
			+ " check(function () { s.authenticateUser('dan', 'wrong'); });"
			+ " check(function () { s.createAccountWithUsername('dan', 'pw2'); });"
			+ " check(function () { s.createAccountWithUsername('', 'pw'); });"
			+ " check(function () { s.runGetRequest('account/profile'); });"
			+ " s.createAnonymousUserAccount();"
			+ " check(function () { s.runGetRequest('no/such/endpoint'); });"
			+ " check(function () { s.runPostRequestWithJSONArray('location/update', [{latitude: 1}]); }); out"));
	}

	@Test
	public void anUnreachableServerEndsInAFailureWithStatusZero() throws Exception {
		// The status stays 0 because no response code was read, and the error is the exception's
		// text.
		assertEquals("failure 0 true", runWithServerDown("var s = session(); s.createAnonymousUserAccount();"
			+ " last.type + ' ' + last.status + ' ' + /ConnectException/.test(last.error)"));
	}

	@Test
	public void refusesUnsupportedMethodsAndBodies() {
		// Each case throws before any request is made, so fails sees the Java exception's message.
		assertEquals("true,true,true", run("var s = session();"
			+ " [fails(function () { s.runAPIRequest('location/history', 'PUT', {}); }, /unsupported HTTP method PUT/),"
			+ "  fails(function () { s.runPostRequestWithJSONArray('location/update', {latitude: 1}); }, /Expected a JSONArray/),"
			+ "  fails(function () { s.runPostRequestWithJSONObject('account/set_push_token', ['x']); }, /Expected a JSONObject/)]"));
	}
}
