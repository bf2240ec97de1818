/*
 * Checks the fix proxy from script: its JSON output, the inclusive accuracy bound and battery
 * parsing.
 */
package ti.geoloqi.proxy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LQLocationProxyTest extends ScriptTest
{
	@Test
	public void givesTheFixAsJson() {
		// The second fix sets no battery or date, so the test expects -1 and a date within a
		// minute of now.
		assertEquals("2012-03-06T02:13:20Z 45.5 -122.6 20 80|-1 true", run(
			"var j = JSON.parse(new LQLocationProxy({latitude: 45.5, longitude: -122.6, accuracy: 20, battery: 80,"
			+ " date: 1331000000000}).toJson()), d = JSON.parse(new LQLocationProxy({latitude: 1, longitude: 2}).toJson());"
			+ " [j.date, j.latitude, j.longitude, j.accuracy, j.battery].join(' ') + '|'"
			+ " + d.battery + ' ' + (Date.now() - Date.parse(d.date) < 60000)"));
	}

	@Test
	public void isAccurateUpToTheMinimumAccuracy() {
		// 100 sits on the bound and passes; 100.5 fails.
		assertEquals("true false", run("new LQLocationProxy({accuracy: 100}).isAccurate() + ' '"
			+ " + new LQLocationProxy({accuracy: 100.5}).isAccurate()"));
	}

	@Test
	public void keepsTheBatteryLevel() {
		System.setProperty("device.battery", "42");
		// The failed setBattery('full') leaves 55 in place, and getSystemBatteryLevel reads the
		// device.battery property set above.
		assertEquals("80 55 true true 55 42", run("var l = new LQLocationProxy({battery: 80}), out = [l.getBattery()];"
			+ " l.setBattery(55); out.push(l.getBattery());"
			+ " out.push(fails(function () { l.setBattery('full'); }, /NumberFormatException/),"
			+ "  fails(function () { new LQLocationProxy({battery: 'full'}); }, /NumberFormatException/));"
			+ " out.push(l.getBattery(), l.getSystemBatteryLevel()); out.join(' ')"));
	}
}
