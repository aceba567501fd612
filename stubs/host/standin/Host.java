/*
 * Stand-in for the phone around the app (host side, not app code): starts the app as Android
 * would, from LoginActivity to MainActivity, lets the phone's clock and the app's threads run,
 * and reads the screen back as text and as a PNG screenshot.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvoro.loveme.R;

import com.quadalor.activity.LoginActivity;
import com.quadalor.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class Host {

	/** Launches the app from its launcher activity and returns the main window once it shows. */
	public static MainActivity start() {
		Robolectric.buildActivity(LoginActivity.class).setup();
		run(1000);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
			throw new IllegalStateException("the splash did not open the main window: " + next);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		run(100);
		return main;
	}

	/** Taps row `row` (0 = first lamp) of the Device page's lamp list, then lets the app work for ms. */
	public static void tapLamp(Activity main, int row, long ms) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		run(ms);
	}

	/** Lets ms of the phone's time pass, with the app's own threads keeping up. */
	public static void run(long ms) {
		// Time passes in 10 ms steps, so a request rounds up: run(15) lets 20 ms pass, and run(0)
		// advances no time but still settles the loopers.
		for (long t = 0; t < ms; t += 10) {
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
			settle();
		}
		settle();
	}

	/** Loopers of an ended run of the app (and the main looper): settle() does not wait for them. */
	private static final Set<Looper> gone = Collections.newSetFromMap(new WeakHashMap<Looper, Boolean>());

	/** A new process of the app starts: the threads that exist now belong to an earlier one. */
	static void newProcess() {
		gone.addAll(ShadowLooper.getAllLoopers());
	}

	/** Waits (a little real time at most) until the background loopers have nothing due and nothing running. */
	public static void settle() {
		// A phone's threads keep running on their own, but this gives up silently after 300 ms of
		// real time. A looper that is still busy then is left as it is, and the main looper idles
		// anyway.
		long end = System.nanoTime() + 300_000_000L;
		while (System.nanoTime() < end) {
			boolean idle = true;
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (!gone.contains(looper) && !(shadowOf(looper).isIdle() && waiting(looper.getThread()))) {
					idle = false;
				}
			}
			if (idle) {
				break;
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the looper's thread waits for its next message, not inside one (a queue can be empty while its thread still works). */
	private static boolean waiting(Thread thread) {
		for (StackTraceElement frame : thread.getStackTrace()) {
			if (frame.getMethodName().equals("nativePollOnce")) {
				return true;
			}
		}
		return !thread.isAlive();
	}

	/** The texts the screen shows, top to bottom, one per line. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append(v.isSelected() ? " (selected)" : "").append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the window into a PNG file. */
	public static File screenshot(Activity activity, String path) throws IOException {
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return file;
	}
}
