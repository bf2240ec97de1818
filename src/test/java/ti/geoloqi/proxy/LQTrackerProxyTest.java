/*
 * Runs the tracker against the three fixes and the battery level set before each test. Device
 * hands these over synchronously when recording starts, so queue counts can be read right after
 * configureForCurrentProfile.
 */
package ti.geoloqi.proxy;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class LQTrackerProxyTest extends ScriptTest
{
	private static final String SIGNED_IN = "var s = session(); s.createAnonymousUserAccount();"
		+ " var t = new LQTrackerProxy(); t.setSession(s);";

	@Before
	public void listFixes() {
		// The fixes have accuracies 30, 250 and 40; the 250 one is queued and uploaded too, since
		// the tracker never filters by accuracy.
		System.setProperty("device.fixes", "1,2,30; 3,4,250; 5,6,40");
		System.setProperty("device.battery", "77");
	}

	@Test
	public void tiesATrackerToASession() {
		assertEquals("null true null", run("var s = session(), t = new LQTrackerProxy(), before = t.getSession();"
			+ " t.setSession(s); var same = t.getSession() === s; t.setSession(null); before + ' ' + same + ' ' + t.getSession()"));
	}

	@Test
	public void switchesToARecordingProfileOnlyWithAnAccount() {
		// PASSIVE is refused twice before sign-in, first without a session and then with one;
		// after sign-in the unknown FAST is refused and PASSIVE is accepted.
		assertEquals("OFF true false false false OFF false false true PASSIVE", run(
			"var t = new LQTrackerProxy(), s = session(), out = [t.getProfile(), t.canSwitchToProfile('OFF'),"
			+ " t.canSwitchToProfile('PASSIVE')]; t.setSession(s);"
			+ " out.push(t.canSwitchToProfile('REAL_TIME'), t.setProfile('PASSIVE'), t.getProfile());"
			+ " s.createAnonymousUserAccount();"
			+ " out.push(t.canSwitchToProfile('FAST'), t.setProfile('FAST'), t.setProfile('PASSIVE'), t.getProfile()); out.join(' ')"));
	}

	@Test
	public void recordsFixesUnderTheProfile() {
		// The second configure call leaves 3 queued rather than 6, and OFF stops recording without
		// emptying the queue.
		assertEquals("PASSIVE, recording, 3 queued|PASSIVE, recording, 3 queued|OFF, not recording, 3 queued", run(SIGNED_IN
			+ " t.setProfile('PASSIVE'); t.configureForCurrentProfile(); var a = t.getStatus();"
			+ " t.configureForCurrentProfile(); var b = t.getStatus();"
			+ " t.setProfile('OFF'); t.configureForCurrentProfile(); [a, b, t.getStatus()].join('|')"));
	}

	@Test
	public void uploadsTheQueuedFixes() {
		// 3 fixes stay below PASSIVE's batch of 10, so the conditional upload sends nothing and
		// the last event is still the sign-in's.
		assertEquals("user/create_anon 3 PASSIVE, recording, 0 queued 1:30:77,3:250:77,5:40:77", run(SIGNED_IN
			+ " t.setProfile('PASSIVE'); t.configureForCurrentProfile(); t.uploadLocationQueueIfNecessary();"
			+ " var below = last.endpoint; t.uploadLocationQueue(); var count = last.response.count;"
			+ " s.runGetRequest('location/history');"
			+ " below + ' ' + count + ' ' + t.getStatus() + ' '"
			+ " + last.response.locations.map(function (l) { return [l.latitude, l.accuracy, l.battery].join(':'); })"));
	}

	@Test
	public void realTimeUploadsEachFixAtOnce() {
		// With a batch of 1, each fix is sent as soon as it is recorded, leaving nothing queued.
		assertEquals("REAL_TIME, recording, 0 queued 3", run(SIGNED_IN
			+ " t.setProfile('REAL_TIME'); t.configureForCurrentProfile();"
			+ " s.runGetRequest('location/history'); t.getStatus() + ' ' + last.response.locations.length"));
	}

	@Test
	public void aFailedUploadKeepsTheFixesQueued() throws Exception {
		run(SIGNED_IN + " t.setProfile('PASSIVE'); t.configureForCurrentProfile();");
		// The tracker t survives from the previous run, because both runs share the test's scope.
		assertEquals("failure PASSIVE, recording, 3 queued", runWithServerDown("t.uploadLocationQueue(); last.type + ' ' + t.getStatus()"));
	}

	@Test
	public void uploadingWithoutASessionIsAnError() {
		assertEquals("true", run("fails(function () { new LQTrackerProxy().uploadLocationQueue(); }, /no session/)"));
	}
}
