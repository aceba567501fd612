/*
 * Robolectric test of the favourites grid on the mode page with one lamp connected. After the lamp
 * is put in white mode, tapping a favourite first switches the lamp back to colour mode and then
 * sends the colour. A second tap sends only the colour. Long-pressing must ask before deleting: No
 * keeps all eight, and Yes removes the colour from the grid and from storage.
 */
package com.quadalor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import com.lorvoro.loveme.R;
import com.quadalor.activity.MainActivity;
import com.quadalor.data.ColorInfoData;
import com.quadalor.provider.ColorProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.Host;
import standin.Lamp;

@RunWith(RobolectricTestRunner.class)
public class CollectColorViewTest {

	@Test
	public void tapSendsColourInColourModeAndLongPressAsksBeforeDeleting() {
		Lamp lamp = Lamp.add("C4:BE:84:40:00:01", "LoveMe-A");
		MainActivity main = Host.start();
		Host.run(4000);
		Host.tapLamp(main, 0, 2000);
		main.findViewById(R.id.barlightLayout).performClick();
		Host.run(500);
		main.findViewById(R.id.whiteBtn).performClick();
		Host.run(1000);
		// The lamp must report white mode so that the first colour tap has to switch it back.
		assertEquals('W', lamp.mode());
		main.findViewById(R.id.barmodeLayout).performClick();
		Host.run(500);

		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// Item 7's colour is kept so that storage can be checked for its absence after deletion.
		int red = ((ColorInfoData) grid.getItemAtPosition(7)).getColor();
		lamp.clearWrites();
		grid.performItemClick(item(grid, 7), 7, 7);
		Host.run(1000);
		// The first tap after white mode sends a mode write before the colour; here the colour is
		// [255,0,0].
		assertEquals(List.of("FFA3 [77,67]", "FFA5 [255,0,0]"), lamp.writes());
		lamp.clearWrites();
		grid.performItemClick(item(grid, 0), 0, 0);
		Host.run(1000);
		// The lamp is now in colour mode, so this tap sends only FFA5 with no mode write.
		assertEquals(List.of("FFA5 [255,0,255]"), lamp.writes());

		answerLongPress(grid, 7, DialogInterface.BUTTON_NEGATIVE);
		// The negative button keeps all eight favourites.
		assertEquals(8, grid.getCount());
		answerLongPress(grid, 7, DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, grid.getCount());
		List<ColorInfoData> saved = ColorProvider.queryItems(main);
		assertEquals(7, saved.size());
		// None of the seven stored colours may be the deleted one.
		for (ColorInfoData c : saved) {
			assertFalse(c.getColor() == red);
		}
	}

	private static View item(GridView grid, int position) {
		// Builds the row through the adapter with no recycled view, so an item can be passed to
		// the click listeners without being laid out.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static void answerLongPress(GridView grid, int position, int button) {
		grid.getOnItemLongClickListener().onItemLongClick(grid, item(grid, position), position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must be the delete confirmation, checked by its message, before the button is
		// pressed.
		assertEquals(grid.getContext().getString(R.string.color_delet_or_not), shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		// The wait lets the deletion reach the grid and storage before the caller asserts.
		Host.run(500);
	}
}
