package device;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Stands in for the phone's battery and location hardware, read from system properties:
 * device.battery, a whole percent, and device.fixes, "latitude,longitude,accuracy" triples
 * separated by ";".
 */
public class Device
{
	/**
	 * The battery level in percent, -1 when unknown.
	 */
	public static int batteryLevel() {
		return Integer.getInteger("device.battery", -1);
	}

	/**
	 * Starts location updates: each listed fix is handed once to the listener, as
	 * {latitude, longitude, accuracy}.
	 */
	public static void requestLocationUpdates(Consumer<double[]> listener) {
		for (String fix : System.getProperty("device.fixes", "").split(";")) {
			if (!fix.isBlank()) {
				listener.accept(Arrays.stream(fix.split(",")).mapToDouble(part -> Double.parseDouble(part.trim())).toArray());
			}
		}
	}
}
