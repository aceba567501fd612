/*
 * Stand-in for what changes a LoveMe lamp without this app (its own button, its remote, another
 * phone): sets the stand-in lamp's power, mode, colour and stored timers before the app reads them.
 */
package standin;

public class LampRemote {

	public static void power(Lamp lamp, boolean on) {
		synchronized (lamp) {
			lamp.on = on;
		}
	}

	/** Mode 'C' (colour) or 'W' (white) and the colour of that mode: 3 bytes RGB or 2 bytes warm/white. */
	public static void colour(Lamp lamp, char mode, int... values) {
		byte[] v = new byte[values.length];
		for (int i = 0; i < v.length; i++) {
			v[i] = (byte) values[i];
		}
		synchronized (lamp) {
			lamp.mode = (byte) mode;
			if (mode == 'C') {
				lamp.rgb = v;
			} else {
				lamp.warm = v;
			}
		}
	}

	/** The 16 bytes of FFA8: slot 0 (on timer) at 0..7, slot 1 (off timer) at 8..15. */
	public static void timers(Lamp lamp, int... bytes) {
		synchronized (lamp) {
			// Bytes beyond those given keep their values, and more than 16 throws.
			for (int i = 0; i < bytes.length; i++) {
				lamp.timers[i] = (byte) bytes[i];
			}
		}
	}
}
