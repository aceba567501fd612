/*
 * Stand-in for a LoveMe Bluetooth LE lamp (a device this machine lacks), over Robolectric's
 * Bluetooth shadows. It answers scans with its name and address, accepts a GATT connection,
 * offers service F000FFA0 with characteristics FFA2..FFAD, keeps its power, mode, colour and timers
 * as the app writes them, answers reads from that state, logs every write (the effect mode, clock and
 * favourites included), keeps which notifications the app switched on, and can drop its connection,
 * lose the answers to reads or refuse writes.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class Lamp {
	/** Every device in radio range: lamps and other devices. */
	public static final List<Lamp> inRange = new ArrayList<Lamp>();

	static final String SUFFIX = "-0451-4000-B000-000000000000";

	public final String address;
	public final String name;
	public final BluetoothDevice device;
	private BluetoothGatt gatt;
	private boolean connected;

	boolean on = true;
	byte mode = 'C';
	byte[] rgb = { (byte) 255, (byte) 160, 64 };
	byte[] warm = { (byte) 128, (byte) 128 };
	/** FFA8: both timers off, no wake-up song (slot 0 at 0..7, slot 1 at 8..15). */
	final byte[] timers = { 'D', 0, 0, 'O', (byte) 255, (byte) 255, 0, 0, 'D', 0, 0, 'C', (byte) 255, (byte) 255, 0, 0 };
	private final List<String> log = new ArrayList<String>();
	/** Characteristics whose notifications the app has switched on (their 0x2902 descriptor). */
	private final Set<String> notifying = new TreeSet<String>();
	private int lostReadAnswers;
	private String refused;

	private Lamp(String address, String name) {
		this.address = address;
		this.name = name;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Puts a device in range; it answers every later scan. */
	public static Lamp add(String address, String name) {
		Lamp lamp = new Lamp(address, name);
		synchronized (inRange) {
			inRange.add(lamp);
		}
		return lamp;
	}

	static Lamp find(String address) {
		synchronized (inRange) {
			for (Lamp lamp : inRange) {
				if (lamp.address.equals(address)) {
					return lamp;
				}
			}
		}
		return null;
	}

	private void accept(BluetoothGatt newGatt) {
		LampGattShadow shadow = Shadow.extract(newGatt);
		shadow.addDiscoverableService(service());
		synchronized (this) {
			gatt = newGatt;
			connected = true;
		}
		publishConnections();
		// The radio answers later, on another turn of the phone's main loop.
		new Handler(Looper.getMainLooper()).post(newGatt::connect);
	}

	private static BluetoothGattService service() {
		BluetoothGattService service = new BluetoothGattService(uuid("FFA0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (int i = 0xA2; i <= 0xAD; i++) {
			String id = "FF" + Integer.toHexString(i).toUpperCase();
			boolean notify = id.equals("FFA3") || id.equals("FFA4");
			int props = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
					| (notify ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0);
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), props,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			if (notify) {
				c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
						BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			}
			service.addCharacteristic(c);
		}
		return service;
	}

	static UUID uuid(String id) {
		return UUID.fromString("F000" + id + SUFFIX);
	}

	static String id(BluetoothGattCharacteristic c) {
		return c.getUuid().toString().toUpperCase().substring(4, 8);
	}

	/** Tells the phone's BluetoothManager which lamps are connected now. */
	private static void publishConnections() {
		ShadowBluetoothManager manager = Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class));
		ShadowBluetoothManager.reset();
		synchronized (inRange) {
			for (Lamp lamp : inRange) {
				if (lamp.isConnected()) {
					manager.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, lamp.device);
				}
			}
		}
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	/** The connection ends on the app's request. */
	void disconnected() {
		synchronized (this) {
			connected = false;
		}
		publishConnections();
	}

	/** The lamp drops its connection on its own (out of range, power cut). */
	public void drop() {
		BluetoothGatt g;
		synchronized (this) {
			g = gatt;
		}
		if (g != null && isConnected()) {
			disconnected();
			LampGattShadow shadow = Shadow.extract(g);
			shadow.notifyDisconnection(address);
		}
	}

	/** What a read of the characteristic returns. */
	synchronized byte[] read(String id) {
		switch (id) {
			case "FFA3":
				return new byte[] { (byte) (on ? 'O' : 'C'), mode };
			case "FFA4":
				return mode == 'C' ? rgb.clone() : warm.clone();
			case "FFA8":
				return timers.clone();
			default:
				return new byte[0];
		}
	}

	/** Takes a write from the app. */
	synchronized void write(String id, byte[] v) {
		log.add(id + " " + text(v));
		if (v == null) {
			return;
		}
		switch (id) {
			case "FFA3":
				if (v.length >= 2 && v[0] == 'S') {
					on = v[1] == 'O';
				} else if (v.length >= 2 && v[0] == 'M') {
					mode = v[1];
				}
				break;
			case "FFA4":
			case "FFA5":
				if (v.length >= 3) {
					rgb = Arrays.copyOf(v, 3);
				} else if (v.length == 2) {
					warm = v.clone();
				}
				break;
			case "FFA2":
				if (v.length >= 4 && v[0] == 'C') {
					rgb = Arrays.copyOfRange(v, 1, 4);
				} else if (v.length >= 3 && v[0] == 'W') {
					warm = Arrays.copyOfRange(v, 1, 3);
				}
				break;
			case "FFA7":
				if (v.length >= 9 && (v[0] == 0 || v[0] == 1)) {
					System.arraycopy(v, 1, timers, v[0] * 8, 8);
				}
				break;
			default:
				break;
		}
	}

	/** The app writes a characteristic's 0x2902 descriptor: notifications on or off. */
	synchronized void subscribe(String id, byte[] v) {
		if (Arrays.equals(v, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
			notifying.add(id);
		} else {
			notifying.remove(id);
		}
	}

	public synchronized Set<String> notifying() {
		return new TreeSet<String>(notifying);
	}

	/** The radio loses the lamp's answers to the next n reads: no callback comes for them. */
	public synchronized void loseReadAnswers(int n) {
		lostReadAnswers = n;
	}

	synchronized boolean answerLost() {
		if (lostReadAnswers == 0) {
			return false;
		}
		lostReadAnswers--;
		return true;
	}

	/** The lamp refuses writes to this characteristic (null: to none) and answers them with a failure. */
	public synchronized void refuseWrites(String id) {
		refused = id;
	}

	synchronized boolean refuses(String id) {
		return id.equals(refused);
	}

	/** Every write so far, oldest first, as "FFA3 [83,79]". */
	public synchronized List<String> writes() {
		return new ArrayList<String>(log);
	}

	public synchronized void clearWrites() {
		log.clear();
	}

	public synchronized boolean isOn() {
		return on;
	}

	public synchronized byte mode() {
		return mode;
	}

	public synchronized byte[] colour() {
		return mode == 'C' ? rgb.clone() : warm.clone();
	}

	static String text(byte[] v) {
		if (v == null) {
			return "null";
		}
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < v.length; i++) {
			b.append(i > 0 ? "," : "").append(v[i] & 0xFF);
		}
		return b.append("]").toString();
	}
}
