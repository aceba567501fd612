/*
 * Robolectric test that connects one lamp and walks the mode page, checking the exact writes the
 * lamp receives. Opening the first mode sends the favourites and then the mode. Every later mode
 * sends only its mode command, and the clicked mode's label is the only one selected. The test
 * then checks that the speed slider is debounced and that the night-light switch and leaving the
 * page each send a write.
 */
package com.quadalor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.lorvoro.loveme.R;
import com.quadalor.activity.MainActivity;
import com.quadalor.data.ColorInfoData;
import com.quadalor.model.DataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.Lamp;

@RunWith(RobolectricTestRunner.class)
public class ModeFragmentTest {

	private static final int[] MODES = { R.id.orderGradientLayout, R.id.randomGradientLayout,
			R.id.breathingGradientLayout, R.id.gradientJumpLayout, R.id.randomJumpLayout, R.id.violentStrobeLayout };
	private static final int[] TEXTS = { R.id.orderGradientText, R.id.randomGradientText, R.id.breathingGradientText,
			R.id.gradientJumpText, R.id.randomJumpText, R.id.violentStrobeText };

	@Test
	public void modesSendFavouritesThenLetterWithSpeedSliderNightLightAndLeaving() {
		Lamp lamp = Lamp.add("C4:BE:84:30:00:01", "LoveMe-A");
		MainActivity main = Host.start();
		Host.run(4000);
		Host.tapLamp(main, 0, 2000);
		main.findViewById(R.id.barmodeLayout).performClick();
		Host.run(500);
		SeekBar seek = (SeekBar) main.findViewById(R.id.seekBar);
		// The expected speed byte is derived from the slider as the app should: for example,
		// progress 10 gives (100 - 10) / 12 = 7, and progress 95 gives 0.
		int speed = (100 - seek.getProgress()) / 12;

		// The lamp's copy of the favourites is out of date after connecting: cleared, then sent.
		List<String> expected = new ArrayList<String>();
		expected.add("FFAD [67,1]");
		for (ColorInfoData c : DataModel.getInstance().getColorList().getDataList()) {
			int rgb = c.getColor();
			// Each favourite is a packed 0xRRGGBB colour split into its three bytes, for example
			// 0xFF123456 gives [18,52,86]; the alpha byte is masked away.
			expected.add("FFAA [" + (rgb >> 16 & 0xFF) + "," + (rgb >> 8 & 0xFF) + "," + (rgb & 0xFF) + "]");
		}
		for (int i = 0; i < MODES.length; i++) {
			lamp.clearWrites();
			main.findViewById(MODES[i]).performClick();
			Host.run(1000);
			// Only the first mode click (i == 0) expects the favourites sync before the mode
			// write, because the sync happens once after connecting.
			List<String> sent = new ArrayList<String>(i == 0 ? expected : new ArrayList<String>());
			// The mode byte is the character code of the i-th letter of the string, so mode 0
			// sends 81 ('Q').
			sent.add("FFAD [" + (int) "QRFJDA".charAt(i) + "," + speed + "]");
			assertEquals(sent, lamp.writes());
			for (int t = 0; t < TEXTS.length; t++) {
				// Exactly one label, the one for the mode just clicked, may be selected.
				assertEquals(t == i, main.findViewById(TEXTS[t]).isSelected());
			}
		}

		// The speed goes out once the slider has settled for 300 ms, with its last value only.
		lamp.clearWrites();
		seek.setProgress(90);
		Host.run(100);
		// The second change comes 100 ms after the first, so the 300 ms wait restarts. At 200 ms
		// after it, nothing has been sent; at 400 ms, one write carries only the last value. That
		// write is (100 - 10) / 12 = 7 with mode 65 ('A'), the last mode clicked.
		seek.setProgress(10);
		Host.run(200);
		assertTrue(lamp.writes().isEmpty());
		Host.run(200);
		assertEquals(List.of("FFAD [65,7]"), lamp.writes());

		lamp.clearWrites();
		main.findViewById(R.id.nightSwitchBtn).performClick();
		Host.run(500);
		assertTrue(main.findViewById(R.id.nightSwitchBtn).isSelected());
		main.findViewById(R.id.nightSwitchBtn).performClick();
		Host.run(500);
		main.findViewById(R.id.barDeviceLayout).performClick();
		Host.run(500);
		// Night light on, night light off and leaving for the device page each send one write. The
		// write for leaving carries speed 0.
		assertEquals(List.of("FFAD [78,7]", "FFAD [76,7]", "FFAD [76,0]"), lamp.writes());
	}
}
