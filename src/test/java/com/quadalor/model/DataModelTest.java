/*
 * Robolectric tests of the favourites and lamp storage. The first test renames a lamp and deletes
 * a favourite. It then restarts the app and checks that the label, the single stored lamp and the
 * favourite order are read back. The second test adds colours through DataModel directly. It
 * checks that the list and the favourites table keep the newest eight, and that adding a colour
 * already present moves it to the front instead of storing it twice.
 */
package com.quadalor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvoro.loveme.R;
import com.quadalor.activity.MainActivity;
import com.quadalor.data.ColorInfoData;
import com.quadalor.provider.ColorProvider;
import com.quadalor.provider.LampProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.Lamp;
import standin.Restart;

@RunWith(RobolectricTestRunner.class)
public class DataModelTest {

	@Test
	public void lampsLabelsAndFavouritesComeBackAfterRestart() {
		Lamp.add("C4:BE:84:60:00:01", "LoveMe-A");
		MainActivity main = Host.start();
		Host.run(4000);
		// On first start, the favourites table is filled with eight colours.
		assertEquals(8, rows(main));

		ListView list = ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
		int row = list.getHeaderViewsCount();
		// The first lamp row comes after the list's header rows, so its position is the header
		// count.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText("Bedside");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		main.findViewById(R.id.barmodeLayout).performClick();
		Host.run(500);
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
		// Long-pressing favourite 0 and confirming deletes it, leaving seven.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(500);
		List<Integer> favourites = colours();
		assertEquals(7, favourites.size());

		// Restart.app builds a new activity over the stored data, so everything asserted after it
		// has to come from storage.
		main = Restart.app();
		Host.run(4000);
		assertTrue(Host.screen(main).contains("Bedside"));
		assertEquals(1, LampProvider.queryItems(main).size());
		// The favourites must come back in the same order, not only with the same colours.
		assertEquals(favourites, colours());
	}

	@Test
	public void favouritesKeepTheNewestEightAndARepeatedColourOnce() {
		Context context = RuntimeEnvironment.getApplication();
		DataModel model = DataModel.getInstance();
		// Lets the model load the stored defaults before they are read.
		Host.run(100);
		List<Integer> defaults = colours();
		ColorInfoData added = new ColorInfoData();
		added.setColor(0xFF123456);
		assertTrue(model.addCollectColor(added));
		// The list is capped at eight: the new colour goes to the front and the eighth default
		// falls off. For example, [d0..d7] becomes [new, d0..d6].
		List<Integer> expected = new ArrayList<Integer>(defaults.subList(0, 7));
		expected.add(0, 0xFF123456);
		assertEquals(expected, colours());
		assertEquals(8, rows(context));

		ColorInfoData again = new ColorInfoData();
		again.setColor(defaults.get(3));
		model.addCollectColor(again);
		// Re-adding the fourth default moves it to the front. The list stays at eight and does not
		// drop another colour.
		expected.remove(defaults.get(3));
		expected.add(0, defaults.get(3));
		assertEquals(expected, colours());
		assertEquals(8, rows(context));
		// The table holds that colour once, not twice.
		assertEquals(1, ColorProvider.queryItems(context).stream().filter(c -> c.getColor() == defaults.get(3)).count());
	}

	private static List<Integer> colours() {
		List<Integer> out = new ArrayList<Integer>();
		for (ColorInfoData c : DataModel.getInstance().getColorList().getDataList()) {
			out.add(c.getColor());
		}
		return out;
	}

	/** Rows in the favourites table (ColorProvider.queryItems reads at most 8). */
	private static int rows(Context context) {
		// A query with no selection counts every stored row, so it also catches rows beyond the
		// eight the list shows. try-with-resources closes the cursor.
		try (Cursor cursor = context.getContentResolver().query(ColorProvider.CONTENT_URI, null, null, null, null)) {
			return cursor.getCount();
		}
	}
}
