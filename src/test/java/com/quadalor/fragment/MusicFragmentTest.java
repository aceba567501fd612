/*
 * Robolectric test that connects a lamp, opens the music page and plays songs from the shown media
 * library. It checks the song list, the play and pause buttons, the next and previous buttons, the
 * clock and the play-mode toasts. It also checks that the visualizer bars move during playback,
 * that the lamp gets FFA4 rhythm writes until the flash button turns them off, and that switching
 * to the record page stops playback. The page and bars helpers are shared with the record page
 * test.
 */
package com.quadalor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvoro.loveme.R;
import com.quadalor.activity.MainActivity;
import com.quadalor.model.MusicFftModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Host;
import standin.Lamp;
import standin.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicFragmentTest {

	@Test
	public void musicPagePlaysSongsMovesBarsAndLightsLampsUntilRecordOpens() {
		Lamp lamp = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		MainActivity main = Host.start();
		Host.run(4000);
		Host.tapLamp(main, 0, 1000);
		main.findViewById(R.id.barmusicLayout).performClick();
		Host.run(500);
		// The music page is the adapter's item at index 2.
		View page = page(main, 2);
		ListView list = (ListView) page.findViewById(R.id.listView);
		String shown = "";
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built through the adapter with no recycled view, so every row is read even
			// if it is not on screen.
			View row = list.getAdapter().getView(i, null, list);
			shown += text(row, R.id.musicName) + "/" + text(row, R.id.musicAritst) + " ";
		}
		// Each row adds "name/artist " with a trailing space, so the expected string ends in a
		// space.
		assertEquals("Morning Light/Ana Ruiz Night Drive/The Lamps Blue Hour/Mira Sol ", shown);

		lamp.clearWrites();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Host.run(2300);
		assertEquals("Morning Light", MediaLibrary.playing());
		assertEquals("Morning Light", text(page, R.id.textPlaySong));
		// At 2.3 s in, the clock shows whole seconds, 00:02, and the first song lasts 3:05.
		assertEquals("00:02", text(page, R.id.textViewCurTime));
		assertEquals("03:05", text(page, R.id.textViewTotalTime));
		int[] bars = bars(page.findViewById(R.id.mBaseVisualizerView));
		// Two bitmaps taken 250 ms apart must differ, which shows the bars are redrawn from live
		// data while the song plays.
		Host.run(250);
		assertFalse(Arrays.equals(bars, bars(page.findViewById(R.id.mBaseVisualizerView))));
		assertTrue(lamp.writes().stream().anyMatch(w -> w.startsWith("FFA4")));

		page.findViewById(R.id.buttonPause).performClick();
		Host.run(1000);
		assertNull(MediaLibrary.playing());
		// While paused, the clock stays at 00:02. After Play, one more second shows 00:03, so
		// playback resumes where it stopped instead of restarting.
		assertEquals("00:02", text(page, R.id.textViewCurTime));
		page.findViewById(R.id.buttonPlay).performClick();
		Host.run(1000);
		assertEquals("00:03", text(page, R.id.textViewCurTime));
		page.findViewById(R.id.buttonPlayNext).performClick();
		Host.run(100);
		assertEquals("Night Drive", MediaLibrary.playing());
		page.findViewById(R.id.buttonPlayPre).performClick();
		// From Night Drive, previous goes to Morning Light and then wraps to Blue Hour, the last
		// of the three songs.
		page.findViewById(R.id.buttonPlayPre).performClick();
		Host.run(100);
		assertEquals("Blue Hour", MediaLibrary.playing());
		assertEquals("Blue Hour", text(page, R.id.textPlaySong));

		int[] toasts = { R.string.to_random_mode, R.string.to_single_mode, R.string.to_loop_mode };
		for (int toast : toasts) {
			// Each tap moves the play mode on: random, then single, then loop. The toast naming
			// the new mode is checked right after the tap, with no wait.
			page.findViewById(R.id.buttonMode).performClick();
			assertEquals(main.getString(toast), ShadowToast.getTextOfLatestToast());
		}

		// Touching the middle of the progress arc seeks to half of the song (93 s).
		ViewGroup progress = (ViewGroup) page.findViewById(R.id.progressLayout);
		// The tap is at the horizontal centre and at the height given by the progress dimension,
		// where the arc's middle is. The resulting progress is 50 of 100.
		touch(progress, progress.getWidth() / 2f, main.getResources().getDimension(R.dimen.brightness_progress_height));
		Host.run(500);
		assertTrue(text(page, R.id.textViewCurTime).matches("00:4[67]"));
		assertEquals(50, ((ProgressBar) progress.getChildAt(0)).getProgress());

		page.findViewById(R.id.flashBtn).performClick();
		assertEquals(main.getString(R.string.turn_off_music_rhythm), ShadowToast.getTextOfLatestToast());
		Host.run(200);
		lamp.clearWrites();
		// The 200 ms wait lets writes already queued go out before the log is cleared, so the next
		// second must show no FFA4 write at all.
		Host.run(1000);
		assertFalse(lamp.writes().stream().anyMatch(w -> w.startsWith("FFA4")));

		main.findViewById(R.id.barRecordLayout).performClick();
		Host.run(100);
		// Opening the record page stops the music.
		assertNull(MediaLibrary.playing());
	}

	/**
	 * Returns the view of the fragment the pager's adapter gives for the index. Fragment.getView
	 * is null until that fragment has created its view.
	 */
	static View page(MainActivity main, int index) {
		return ((BaseFragment) ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) main
				.findViewById(R.id.pager)).getAdapter()).getItem(index)).getView();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * A down and an up at the same point and time make a tap without a move.
	 */
	private static void touch(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** How many pixel rows each bar of a VisualizerView lights above its baseline, as drawn. */
	static int[] bars(View visualizer) {
		// The test class uses NATIVE graphics mode, so draw() paints real pixels that can be
		// counted.
		Bitmap b = Bitmap.createBitmap(visualizer.getWidth(), visualizer.getHeight(), Bitmap.Config.ARGB_8888);
		visualizer.draw(new Canvas(b));
		int[] rows = new int[MusicFftModel.CYLINDER_NUM];
		for (int i = 0; i < rows.length; i++) {
			// The sample column is the centre of bar i when the width is split into CYLINDER_NUM
			// equal slots. For example, a width of 700 with 7 bars gives x = 50 for bar 0 and x =
			// 650 for bar 6.
			int x = (2 * i + 1) * b.getWidth() / (2 * rows.length);
			// Only the top two thirds of the height are scanned. Any pixel with non-zero alpha
			// counts as lit.
			for (int y = 0; y < b.getHeight() * 2 / 3; y++) {
				rows[i] += Color.alpha(b.getPixel(x, y)) > 0 ? 1 : 0;
			}
		}
		return rows;
	}
}
