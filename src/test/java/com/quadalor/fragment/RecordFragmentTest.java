package com.quadalor.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorvoro.loveme.R;
import com.quadalor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import standin.Host;
import standin.Lamp;
import standin.Microphone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordFragmentTest {

	@Test
	public void recordButtonListensMovesBarsAndLightsLampsUntilAnotherPage() {
		// The sound is queued before the app starts, so recording hears it at once.
		Microphone.hear(1000, 8000);
		Lamp lamp = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		MainActivity main = Host.start();
		Host.run(4000);
		Host.tapLamp(main, 0, 1000);
		main.findViewById(R.id.barRecordLayout).performClick();
		Host.run(300);
		// The record page is the adapter's item at index 4.
		View page = MusicFragmentTest.page(main, 4);
		View bars = page.findViewById(R.id.mBaseVisualizerView);

		page.findViewById(R.id.recordBtn).performClick();
		// awaitUse blocks until the app opens the microphone, because recording starts off the
		// test thread.
		assertTrue(Microphone.awaitUse());
		lamp.clearWrites();
		Host.run(1000);
		assertTrue(page.findViewById(R.id.recordBtn).isSelected());
		// The tallest bar while the sound plays is kept as the reference for the later checks.
		int tone = Arrays.stream(MusicFragmentTest.bars(bars)).max().getAsInt();
		assertTrue(lamp.writes().stream().anyMatch(w -> w.startsWith("FFA4")));

		Microphone.silence();
		Host.run(1000);
		// After a second of silence, the tallest bar must be less than a quarter of the reference.
		assertTrue(Arrays.stream(MusicFragmentTest.bars(bars)).max().getAsInt() * 4 < tone);

		// A read that fails with an error code is skipped: the bars follow the next sound.
		Microphone.failNextRead();
		Microphone.hear(1000, 8000);
		Host.run(1000);
		// After the failed read, the bars must come back above half of the reference, so recording
		// went on past the error.
		assertTrue(Arrays.stream(MusicFragmentTest.bars(bars)).max().getAsInt() * 2 > tone);

		page.findViewById(R.id.recordBtn).performClick();
		Host.run(300);
		assertFalse(Microphone.inUse());
		// A second tap stops recording, releases the microphone and clears the button's selected
		// state.
		assertFalse(page.findViewById(R.id.recordBtn).isSelected());
		page.findViewById(R.id.recordBtn).performClick();
		assertTrue(Microphone.awaitUse());
		main.findViewById(R.id.barmusicLayout).performClick();
		Host.run(300);
		// Leaving the page while recording releases the microphone just as the button does.
		assertFalse(Microphone.inUse());
		assertFalse(page.findViewById(R.id.recordBtn).isSelected());
	}
}
