/*
 * Stand-in for the Android host (not app code): what the phone does around the app when it runs
 * under Robolectric. Before CustomApplication.onCreate binds BluetoothLeService it creates that
 * service and registers its binder, the way Android resolves a bind (MusicService likewise, before
 * the Music page binds it); it turns the Bluetooth adapter on and grants the manifest's permissions (the user's part).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quadalor.activity.CustomApplication;
import com.quadalor.service.BluetoothLeService;
import com.quadalor.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class HostApplication extends CustomApplication {

	/** The app's singletons; a new process starts without them. */
	private static final String[] SINGLETONS = { "com.quadalor.model.BLEModel", "com.quadalor.model.DataModel",
			"com.quadalor.model.SensorControl", "com.quadalor.model.MusicDataModel", "com.quadalor.model.MusicFftModel",
			"com.quadalor.model.MusicServiceManager", "com.quadalor.view.TimingPopupWindow" };

	@Override
	public void onCreate() {
		freshProcess();
		MediaLibrary.install();
		Microphone.install();
		ShadowApplication app = shadowOf(this);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				app.grantPermissions(info.requestedPermissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothLeService ble = Robolectric.setupService(BluetoothLeService.class);
		app.setComponentNameAndServiceForBindService(new ComponentName(this, BluetoothLeService.class), ble.onBind(null));
		super.onCreate();
		MusicService music = Robolectric.setupService(MusicService.class);
		app.setComponentNameAndServiceForBindService(new ComponentName(this, MusicService.class), music.onBind(null));
	}

	/**
	 * Robolectric keeps static fields from one run of the app to the next in the same JVM, while
	 * Android starts each run in a new process: forget the singletons (and their threads).
	 */
	private static void freshProcess() {
		for (String name : SINGLETONS) {
			try {
				Class<?> type = Class.forName(name);
				for (Field field : type.getDeclaredFields()) {
					// Only a static field whose type is the class itself is cleared. Any other
					// static state survives into the next run, where a new Android process would
					// start with none.
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		synchronized (Lamp.inRange) {
			Lamp.inRange.clear();
		}
		Host.newProcess();
	}
}
