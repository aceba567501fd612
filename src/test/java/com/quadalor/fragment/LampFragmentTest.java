/*
 * Drives the Lamp tab against simulated BLE lamps and checks what reaches each lamp. Each test
 * adds lamps with Lamp.add, seeds their state with LampRemote and starts the app through Host. It
 * steps simulated time with Host.run and then compares lamp.writes() in order with the expected
 * characteristic writes. It covers the switch, mode buttons, wheels, slider, presets, favourites,
 * group control and the timing popup. Shared helpers open the tab, perform drags and clicks, list
 * the acceptable clock-sync writes and find a lamp's row in the device list.
 */
package com.quadalor.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvoro.loveme.R;
import com.quadalor.Utils.Utils;
import com.quadalor.activity.MainActivity;
import com.quadalor.data.ColorInfoData;
import com.quadalor.data.LampInfo;
import com.quadalor.model.DataModel;
import com.quadalor.provider.ColorProvider;
import com.quadalor.view.TimingPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.Host;
import standin.Lamp;
import standin.LampRemote;

@RunWith(RobolectricTestRunner.class)
public class LampFragmentTest {

	/** Starts the app, taps the only lamp on the Device page and opens the Lamp tab. */
	static MainActivity lampPage() {
		// Waits 4 s for the lamp to be listed, then taps row 0 and allows 2 s after the tap before
		// switching tabs.
		MainActivity main = Host.start();
		Host.run(4000);
		Host.tapLamp(main, 0, 2000);
		main.findViewById(R.id.barlightLayout).performClick();
		Host.run(1000);
		return main;
	}

	/** A finger drags on a wheel from one point to another (fractions of its size), in one move. */
	static void drag(View wheel, float x0, float y0, float x1, float y1) {
		// Fractions scale by the view's size: (1, 0.5) is the middle of the right edge and (0.5,
		// 0) is the middle of the top edge.
		float w = wheel.getWidth(), h = wheel.getHeight();
		long t = SystemClock.uptimeMillis();
		// All three events share one down time, with the move and up coming 50 and 100 ms later at
		// the end point; the 300 ms that follow let the result be sent.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1 * w, y1 * h, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
		Host.run(300);
	}

	static void click(MainActivity main, int... ids) {
		for (int id : ids) {
			main.findViewById(id).performClick();
			// The 300 ms pause after each click lets its write reach the lamp before the next
			// click, so writes stay in click order.
			Host.run(300);
		}
	}

	@Test
	public void switchTurnsLampOnAndOffAndShowsItsState() {
		Lamp lamp = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		// The lamp starts switched off.
		LampRemote.power(lamp, false);
		MainActivity main = Host.start();
		Host.run(4000);
		View lampSwitch = main.findViewById(R.id.lampSwitch);
		// With no lamp chosen the switch is disabled; choosing one and opening the tab enables it
		// and shows the lamp as off.
		assertFalse(lampSwitch.isEnabled());
		Host.tapLamp(main, 0, 2000);
		main.findViewById(R.id.barlightLayout).performClick();
		Host.run(1000);
		assertTrue(lampSwitch.isEnabled());
		assertFalse(lampSwitch.isSelected());
		// Only writes made from here on are compared.
		lamp.clearWrites();

		click(main, R.id.lampSwitch);
		assertTrue(lamp.isOn());
		assertTrue(lampSwitch.isSelected());
		click(main, R.id.lampSwitch);
		assertFalse(lamp.isOn());
		// Two clicks give these three FFA3 writes, in this order.
		assertEquals(asList("FFA3 [83,79]", "FFA3 [77,67]", "FFA3 [83,67]"), lamp.writes());

		// A write the lamp refuses is not kept as the lamp's state.
		lamp.refuseWrites("FFA3");
		click(main, R.id.lampSwitch);
		lamp.refuseWrites(null);
		// Leaving and reopening the Lamp tab shows the state again, and the switch must still read
		// off because the refused write was not kept.
		click(main, R.id.barDeviceLayout, R.id.barlightLayout);
		Host.run(500);
		assertFalse(lamp.isOn());
		assertFalse(lampSwitch.isSelected());

		// A read whose answer never comes holds the lamp's queue for 500 ms at most.
		lamp.loseReadAnswers(1);
		// This read loses its answer, so the switch write queued behind it waits until the 500 ms
		// limit and still lands within the following second.
		Utils.queryCollectColor();
		click(main, R.id.lampSwitch);
		Host.run(1000);
		assertTrue(lamp.isOn());
		// Tapping the chosen lamp again deselects it, which disables the switch.
		Host.tapLamp(main, 0, 2000);
		assertFalse(lampSwitch.isEnabled());
	}

	@Test
	public void modeButtonsSwitchTheLampAndPanelsFollowIt() {
		Lamp lamp = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		LampRemote.colour(lamp, 'W', 100, 50);
		MainActivity main = lampPage();
		// A lamp seeded in white mode opens with the white button selected, the white panel
		// showing and the bg_bgd background.
		assertTrue(main.findViewById(R.id.whiteBtn).isSelected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.whiteAdjustLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.colorAdjustLayout).getVisibility());
		assertEquals(R.drawable.bg_bgd, shadowOf(main.findViewById(R.id.bgLayer).getBackground()).getCreatedFromResId());

		// Colour mode puts the lamp in mode 'C' and swaps in the colour panel and cg_bgd; white
		// mode swaps them back.
		click(main, R.id.colorBtn);
		assertEquals('C', lamp.mode());
		assertTrue(main.findViewById(R.id.colorBtn).isSelected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.colorAdjustLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.whiteAdjustLayout).getVisibility());
		assertEquals(R.drawable.cg_bgd, shadowOf(main.findViewById(R.id.bgLayer).getBackground()).getCreatedFromResId());
		click(main, R.id.whiteBtn);
		assertEquals('W', lamp.mode());
		assertEquals(View.VISIBLE, main.findViewById(R.id.whiteAdjustLayout).getVisibility());
	}

	@Test
	public void wheelsSliderAndPresetsSendColours() {
		Lamp lamp = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		LampRemote.colour(lamp, 'C', 0, 0, 128);
		MainActivity main = lampPage();
		SeekBar slider = (SeekBar) main.findViewById(R.id.brightnessSeekBar);
		View wheel = main.findViewById(R.id.colorPickerView);
		// The seeded colour shows as slider 50 and a wheel turned to 210°.
		assertEquals(50, slider.getProgress());
		assertEquals(210f, wheel.getRotation(), 0.5f);
		lamp.clearWrites();

		// Dragging from the right edge to the top turns the wheel to 120°.
		drag(wheel, 1, 0.5f, 0.5f, 0);
		assertEquals(120f, wheel.getRotation(), 0.5f);
		slider.setProgress(100);
		Host.run(300);
		click(main, R.id.redImg, R.id.greenImg, R.id.blueImg, R.id.yellowImg, R.id.whiteImg, R.id.whiteBtn);
		drag(main.findViewById(R.id.warmPickerView), 1, 0.5f, 1, 0);
		click(main, R.id.wYellowImg, R.id.ywBlendImg, R.id.wWhiteImg);
		// There is one write per step in click order: the wheel drag, the slider at 100, the five
		// colour presets, two writes from the white button, the warm wheel drag and the three warm
		// presets.
		assertEquals(asList("FFA5 [128,0,64]", "FFA5 [255,0,128]", "FFA5 [255,0,0]", "FFA5 [0,255,0]", "FFA5 [0,0,255]",
				"FFA5 [255,255,0]", "FFA5 [255,255,255]", "FFA2 [87,102,153,0]", "FFA3 [77,87]",
				"FFA5 [51,204]", "FFA5 [255,0]", "FFA5 [130,125]", "FFA5 [0,255]"), lamp.writes());

		// While the queue waits, a saved colour and the music's colour after it both go out.
		lamp.loseReadAnswers(1);
		Utils.queryCollectColor();
		lamp.clearWrites();
		// The preset click and the setLampColor call after it are both held behind the lost read,
		// then written in call order.
		main.findViewById(R.id.wYellowImg).performClick();
		Utils.setLampColor(new byte[] { 1, 2, 3 });
		Host.run(1500);
		assertEquals(asList("FFA5 [255,0]", "FFA4 [1,2,3]"), lamp.writes());
	}

	@Test
	public void starKeepsTheWheelColourAmongAtMostEightFavourites() {
		Lamp lamp = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		LampRemote.colour(lamp, 'C', 0, 0, 128);
		MainActivity main = lampPage();
		// Eight favourites exist before the star is pressed.
		assertEquals(8, DataModel.getInstance().getColorList().size());

		click(main, R.id.collectionBtn);
		assertEquals(main.getString(R.string.collect_color_sucess), ShadowToast.getTextOfLatestToast());
		// The list stays at eight after the save, and the new colour comes first in memory, in
		// ColorProvider and in the Mode page grid.
		assertEquals(8, DataModel.getInstance().getColorList().size());
		// 0xFF000080 is the seeded 0, 0, 128 colour as opaque ARGB.
		assertEquals(0xFF000080, DataModel.getInstance().getColorList().get(0).getColor());
		assertEquals(8, ColorProvider.queryItems(main).size());
		assertEquals(0xFF000080, ColorProvider.queryItems(main).get(0).getColor());
		click(main, R.id.barmodeLayout);
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		assertEquals(0xFF000080, ((ColorInfoData) grid.getItemAtPosition(0)).getColor());
	}

	@Test
	public void colourWritesSkipLampsThatAreOffOrNotUnderControl() {
		Lamp a = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		Lamp b = Lamp.add("C4:BE:84:10:00:02", "LoveMe-B");
		MainActivity main = Host.start();
		Host.run(4000);
		// In group mode both rows are chosen and saved, then 4 s allow both lamps to connect.
		click(main, R.id.groupText);
		Host.tapLamp(main, 0, 300);
		Host.tapLamp(main, 1, 300);
		click(main, R.id.saveText);
		Host.run(4000);
		assertTrue(a.isConnected() && b.isConnected());
		// row() finds b by address because list order need not follow Lamp.add order; tapping b
		// takes it out of control.
		Host.tapLamp(main, row(main, b.address), 300);
		click(main, R.id.barlightLayout);
		Host.run(1000);
		a.clearWrites();
		b.clearWrites();

		// Lamp a gets red and the switch write, but nothing for green because the switch turned it
		// off; b gets nothing at all.
		click(main, R.id.redImg, R.id.lampSwitch, R.id.greenImg);
		assertEquals(asList("FFA5 [255,0,0]", "FFA3 [83,67]"), a.writes());
		assertEquals(asList(), b.writes());
	}

	@Test
	public void timingPopupSetsTimersAndWakeUpSongAndShowsThemAfterReconnect() {
		Lamp lamp = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		LampRemote.timers(lamp, 'D', 0, 0, 'O', 255, 255, 0, 0, 'D', 0, 0, 'C', 255, 255, 0, 0);
		MainActivity main = lampPage();
		click(main, R.id.timingBtn);
		assertTrue(TimingPopupWindow.getInstance(main).isShowing());
		View popup = TimingPopupWindow.getInstance(main).getContentView();
		TimePicker picker = (TimePicker) popup.findViewById(R.id.timepicker);
		ListView songs = (ListView) popup.findViewById(R.id.listView);
		// Sets the opening time to 07:30 with its switch and the wake-up song on row 1, and the
		// closing time to 23:15 with its switch.
		popup.findViewById(R.id.openTimeSetLayout).performClick();
		picker.setHour(7);
		picker.setMinute(30);
		popup.findViewById(R.id.openTimeSwitchBtn).performClick();
		popup.findViewById(R.id.startMusicSwitchBtn).performClick();
		songs.performItemClick(null, 1, 1);
		popup.findViewById(R.id.closeTimeSetLayout).performClick();
		picker.setHour(23);
		picker.setMinute(15);
		popup.findViewById(R.id.closeTimeSwitchBtn).performClick();
		lamp.clearWrites();
		long from = System.currentTimeMillis();
		// Saving closes the popup and sends a clock sync followed by two FFA7 writes, closing
		// timer first.
		popup.findViewById(R.id.saveBtn).performClick();
		Host.run(1500);
		assertFalse(TimingPopupWindow.getInstance(main).isShowing());
		// The sync carries the second it was sent in, so any second between from and now is
		// accepted.
		assertTrue(clockSyncs(from).contains(lamp.writes().get(0)));
		assertEquals(asList("FFA7 [1,69,15,23,67,255,255,0,0]", "FFA7 [0,69,30,7,79,1,0,0,0]"),
				lamp.writes().subList(1, lamp.writes().size()));

		// A song chosen and then cancelled must not be kept.
		click(main, R.id.timingBtn);
		songs.performItemClick(null, 0, 0);
		popup.findViewById(R.id.cancelBtn).performClick();
		// Two taps deselect and reselect the lamp, so the reopened popup shows what the lamp
		// reports after reconnecting.
		Host.tapLamp(main, 0, 2000);
		Host.tapLamp(main, 0, 2000);
		click(main, R.id.timingBtn);
		assertEquals("07:30", ((TextView) popup.findViewById(R.id.open_light_time)).getText().toString());
		assertEquals("23:15", ((TextView) popup.findViewById(R.id.close_light_time)).getText().toString());
		assertTrue(popup.findViewById(R.id.openTimeSwitchBtn).isSelected() && popup.findViewById(R.id.closeTimeSwitchBtn).isSelected());
		// Row 1 is still the selected song, not the cancelled row 0.
		assertTrue(songs.getAdapter().getView(1, null, songs).findViewById(R.id.musicName).isSelected());
	}

	@Test
	public void timingPopupShowsTheLampsTimersAndSavesOffSwitchesAndNoSong() {
		Lamp lamp = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		// Seeded 5, 6 shows as 06:05 and 45, 22 as 22:45, so each time travels minute first; the
		// open switch and the song are off and the close switch is on.
		LampRemote.timers(lamp, 'D', 5, 6, 'O', 255, 255, 0, 0, 'E', 45, 22, 'C', 255, 255, 0, 0);
		MainActivity main = lampPage();
		click(main, R.id.timingBtn);
		View popup = TimingPopupWindow.getInstance(main).getContentView();
		assertEquals("06:05", ((TextView) popup.findViewById(R.id.open_light_time)).getText().toString());
		assertEquals("22:45", ((TextView) popup.findViewById(R.id.close_light_time)).getText().toString());
		assertFalse(popup.findViewById(R.id.openTimeSwitchBtn).isSelected() || popup.findViewById(R.id.startMusicSwitchBtn).isSelected());
		assertTrue(popup.findViewById(R.id.closeTimeSwitchBtn).isSelected());
		lamp.clearWrites();

		popup.findViewById(R.id.saveBtn).performClick();
		Host.run(1500);
		// Saving unchanged values writes both times back with the open switch off and no song.
		assertEquals(asList("FFA7 [1,69,45,22,67,255,255,0,0]", "FFA7 [0,68,5,6,79,255,255,0,0]"),
				lamp.writes().subList(1, lamp.writes().size()));
	}

	/** What the FFA6 clock sync may carry, {minute, hour, second}, for each second from `from` to now. */
	static List<String> clockSyncs(long from) {
		List<String> out = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		// Starts at from rounded down to a whole second, so 12_345 gives 12_000, and adds one
		// entry per second up to now inclusive.
		for (long t = from / 1000 * 1000; t <= System.currentTimeMillis(); t += 1000) {
			c.setTimeInMillis(t);
			out.add("FFA6 [" + c.get(Calendar.MINUTE) + "," + c.get(Calendar.HOUR_OF_DAY) + "," + c.get(Calendar.SECOND) + "]");
		}
		return out;
	}

	static int row(MainActivity main, String address) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
		for (int i = 0;; i++) {
			// getItemAtPosition counts header views, so the header count is added; the returned
			// index is the row number without headers, as Host.tapLamp takes it.
			if (address.equals(((LampInfo) list.getItemAtPosition(i + list.getHeaderViewsCount())).getAddress())) {
				return i;
			}
		}
	}
}
