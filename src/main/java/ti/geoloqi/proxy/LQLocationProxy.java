/*
 * Holds one location fix as plain fields, filled by the tracker through the package-private
 * constructor or by a script through handleCreationArgs, and renders it as JSON for upload. The
 * getters meant for scripts return text, and the battery is always held as a whole percent.
 */
package ti.geoloqi.proxy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.appcelerator.kroll.KrollProxy;
import org.json.JSONObject;

import device.Device;

/**
 * One location fix: where, how accurate, the battery level then, and when.
 */
public class LQLocationProxy extends KrollProxy
{
	/**
	 * Meters: a fix whose accuracy is at most this is accurate.
	 */
	public static final int MINIMUM_ACCURACY = 100;

	private double latitude;
	private double longitude;
	private double accuracy;
	private int battery;
	private long date;

	public LQLocationProxy() {
	}

	LQLocationProxy(double latitude, double longitude, double accuracy, int battery, long date) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.battery = battery;
		this.date = date;
	}

	/**
	 * Takes {latitude, longitude, accuracy, battery, date}; the date defaults to now, the battery
	 * to -1.
	 */
	@Override
	protected void handleCreationArgs(Object[] args) {
		// Anything other than a map as the first argument is treated as an empty map, so every
		// field takes its default.
		Map<?, ?> fix = args.length > 0 && args[0] instanceof Map ? (Map<?, ?>) args[0] : Map.of();
		latitude = number(fix, "latitude", 0);
		longitude = number(fix, "longitude", 0);
		accuracy = number(fix, "accuracy", 0);
		// A missing battery becomes -1 without parsing; a present one is rounded, so 79.5 becomes
		// 80.
		battery = fix.get("battery") == null ? -1 : percent(fix.get("battery"));
		date = (long) number(fix, "date", System.currentTimeMillis());
	}

	public String toJson() {
		return new JSONObject().put("date", LQSessionProxy.formatTimeStamp(date)).put("latitude", latitude)
			.put("longitude", longitude).put("accuracy", accuracy).put("battery", battery).toString();
	}

	public String isAccurate() {
		// The bound is inclusive: 100 gives true, 100.5 gives false.
		return String.valueOf(accuracy <= MINIMUM_ACCURACY);
	}

	public void setBattery(String level) {
		battery = percent(level);
	}

	public String getBattery() {
		return String.valueOf(battery);
	}

	public String getSystemBatteryLevel() {
		return String.valueOf(Device.batteryLevel());
	}

	private static double number(Map<?, ?> fix, String key, double absent) {
		Object value = fix.get(key);
		// The value is parsed from its text, so both 20 and "20" give 20.0, and a non-numeric
		// value throws NumberFormatException.
		return value == null ? absent : Double.parseDouble(value.toString());
	}

	/**
	 * A whole percent; anything that is not a number is refused with a NumberFormatException.
	 */
	private static int percent(Object level) {
		// BigDecimal rounds half up, so 54.5 gives 55 and 54.4 gives 54; a failed parse throws
		// before setBattery assigns, leaving the old level in place.
		return new BigDecimal(String.valueOf(level)).setScale(0, RoundingMode.HALF_UP).intValue();
	}
}
