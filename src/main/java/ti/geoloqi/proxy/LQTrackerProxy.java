/*
 * Collects fixes from Device into an in-memory queue and posts them with the session's request
 * method. setProfile picks a profile, and configureForCurrentProfile starts the location listener.
 * Each recorded fix then checks the profile's batch size to decide whether to upload. A recording
 * profile needs a session holding a token, and this is checked only when the profile is set.
 */
package ti.geoloqi.proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.appcelerator.kroll.KrollProxy;
import org.json.JSONArray;
import org.json.JSONObject;

import device.Device;

/**
 * Records the device's location fixes under a tracking profile and uploads them to the account of
 * its session.
 */
public class LQTrackerProxy extends KrollProxy
{
	/**
	 * Each profile uploads once its batch of fixes waits; OFF records nothing.
	 */
	private enum Profile
	{
		/**
		 * OFF's batch of Integer.MAX_VALUE is beyond any realistic queue, so OFF does not upload
		 * on its own; REAL_TIME uploads on every fix.
		 */
		OFF(Integer.MAX_VALUE), PASSIVE(10), REAL_TIME(1);

		final int batch;

		Profile(int batch) {
			this.batch = batch;
		}
	}

	private LQSessionProxy session;
	private Profile profile = Profile.OFF;
	private boolean recording;
	private final List<LQLocationProxy> queue = new ArrayList<>();

	public void setSession(LQSessionProxy session) {
		this.session = session;
	}

	public LQSessionProxy getSession() {
		return session;
	}

	/**
	 * OFF is always allowed; the recording profiles only while the session holds an account.
	 */
	public boolean canSwitchToProfile(String name) {
		// An unknown name gives null here, so setProfile returns false instead of letting valueOf
		// throw.
		Profile wanted = Arrays.stream(Profile.values()).filter(p -> p.name().equals(name)).findFirst().orElse(null);
		return wanted == Profile.OFF || (wanted != null && session != null && session.token != null);
	}

	public boolean setProfile(String name) {
		if (!canSwitchToProfile(name)) {
			return false;
		}
		profile = Profile.valueOf(name);
		return true;
	}

	public String getProfile() {
		return profile.name();
	}

	public void configureForCurrentProfile() {
		if (profile == Profile.OFF) {
			recording = false;
		} else if (!recording) {
			recording = true;
			Device.requestLocationUpdates(this::record);
		}
	}

	private void record(double[] fix) {
		queue.add(new LQLocationProxy(fix[0], fix[1], fix[2], Device.batteryLevel(), System.currentTimeMillis()));
		uploadLocationQueueIfNecessary();
	}

	public String getStatus() {
		return profile + ", " + (recording ? "recording" : "not recording") + ", " + queue.size() + " queued";
	}

	/**
	 * Sends the queued fixes through the session; they leave the queue only once the server has
	 * taken them.
	 */
	public void uploadLocationQueue() {
		if (session == null) {
			throw new IllegalStateException("uploadLocationQueue: the tracker has no session");
		}
		if (queue.isEmpty()) {
			return;
		}
		List<LQLocationProxy> batch = new ArrayList<>(queue);
		JSONArray fixes = new JSONArray();
		for (LQLocationProxy location : batch) {
			fixes.put(new JSONObject(location.toJson()));
		}
		// Fixes recorded meanwhile stay queued, since only the copied batch is removed; on failure
		// nothing is removed, so the next upload resends them.
		session.request("POST", "location/update", fixes, response -> queue.removeAll(batch));
	}

	public void uploadLocationQueueIfNecessary() {
		if (queue.size() >= profile.batch) {
			uploadLocationQueue();
		}
	}
}
