/*
 * Stand-in for Android ending the app's process and starting it again (Robolectric keeps one JVM
 * and one application object per test): the lamps lose their connections, the application is
 * created again over the same data dir (database, preferences), forgetting the app's singletons
 * as HostApplication does, and the app starts from its launcher. The lamps stay in range and
 * answer the new scan a moment after it starts, as a radio does.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadalor.activity.MainActivity;
import com.quadalor.provider.BaseContentProvider;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
		forgetDatabase();
		RuntimeEnvironment.getApplication().onCreate();
		// The app reads its database while its first scan starts; the lamps' answers come later.
		Host.run(100);
		synchronized (Lamp.inRange) {
			Lamp.inRange.addAll(lamps);
		}
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			for (Lamp lamp : lamps) {
				scan.onLeScan(lamp.device, -60, new byte[0]);
			}
		}
		return Host.start();
	}

	/** The providers' open database goes with the process. */
	static void forgetDatabase() {
		try {
			Field sqlite = BaseContentProvider.class.getDeclaredField("sqlite");
			sqlite.setAccessible(true);
			if (sqlite.get(null) != null) {
				((SQLiteOpenHelper) sqlite.get(null)).close();
			}
			sqlite.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
