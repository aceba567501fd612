/*
 * Stand-in for Android ending the app's process and starting it again (Robolectric keeps one JVM
 * and one application object per test): the lamps lose their connections, the application is
 * created again over the same data dir (database, preferences), forgetting the app's singletons
 * as HostApplication does, and the app starts from its launcher. The lamps stay in range and
 * answer the new scan.
 */
package standin;


import com.quadalor.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class Restart {

	public static MainActivity app() {
		List<Lamp> lamps;
		synchronized (Lamp.inRange) {
			lamps = new ArrayList<Lamp>(Lamp.inRange);
		}
		for (Lamp lamp : lamps) {
			lamp.drop();
		}
		Host.run(500);
		RuntimeEnvironment.getApplication().onCreate();
		synchronized (Lamp.inRange) {
			Lamp.inRange.addAll(lamps);
		}
		return Host.start();
	}
}
