package com.quadalor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvoro.loveme.R;
import com.quadalor.Utils.SharedPref;
import com.quadalor.activity.CustomApplication;
import com.quadalor.activity.MainActivity;
import com.quadalor.model.DataModel;
import com.quadalor.provider.LampProvider;
import com.quadalor.service.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.Host;
import standin.Lamp;

@RunWith(RobolectricTestRunner.class)
public class LampListViewTest {

	private static ListView list(MainActivity main) {
		// The pull-to-refresh widget wraps a plain ListView, and positions and listeners are on
		// that inner view.
		return ((PullToRefreshListView) main.findViewById(R.id.listView)).getRefreshableView();
	}

	/** The lamp rows as the list shows them: label, then "+group" / "+control" for the icon and flag. */
	private static List<String> rows(MainActivity main) {
		ListView list = list(main);
		List<String> rows = new ArrayList<String>();
		// Only the rows between the headers and footers are lamps; index 0 of the result is the
		// first lamp.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView icon = row.findViewById(R.id.icon);
			View flag = row.findViewById(R.id.choiceFlag);
			// The icon part is "+" and the resource id the drawable was created from. "+control"
			// is added only when the flag is both visible and selected.
			rows.add(((TextView) row.findViewById(R.id.text)).getText()
					+ (icon.getVisibility() == View.VISIBLE ? "+" + shadowOf(icon.getDrawable()).getCreatedFromResId() : "")
					+ (flag.getVisibility() == View.VISIBLE && flag.isSelected() ? "+control" : ""));
		}
		return rows;
	}

	private static MainActivity startWith(Lamp... lamps) {
		// Lamps must already be added with Lamp.add. The 4000 ms run lets the first scan finish
		// before the list is read.
		MainActivity main = Host.start();
		Host.run(4000);
		return main;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void scanListsLoveMeLampsOnlyAndRefreshOrPullRescansWithSpinner() throws Exception {
		Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		Lamp.add("00:11:22:33:44:55", "Speaker-X");
		MainActivity main = startWith();
		// Only the LoveMe lamp is listed; the Speaker-X device is left out.
		assertEquals(1, rows(main).size());

		Lamp.add("C4:BE:84:10:00:02", "LoveMe-B");
		main.findViewById(R.id.refreshText).performClick();
		Host.run(100);
		// At 100 ms the rescan is still running and the spinner shows. After 4000 ms more, it is
		// hidden and the lamp added meanwhile is listed.
		assertEquals(View.VISIBLE, main.findViewById(R.id.loading).getVisibility());
		Host.run(4000);
		assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
		assertEquals(2, rows(main).size());

		Lamp.add("C4:BE:84:10:00:03", "LoveMe-C");
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.listView);
		// The pull gesture ends in the listener the page registered, as the library calls it.
		pull.setRefreshing(false);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(pull)).onRefresh(pull);
		Host.run(500);
		// The widget stays refreshing at 500 ms and stops after another 4500 ms, when the third
		// lamp is listed.
		assertTrue(pull.isRefreshing());
		Host.run(4500);
		assertFalse(pull.isRefreshing());
		assertEquals(3, rows(main).size());
	}

	@Test
	public void tapConnectsOneLampAndTapAgainDisconnectsIt() {
		Lamp a = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		Lamp b = Lamp.add("C4:BE:84:10:00:02", "LoveMe-B");
		MainActivity main = startWith();

		Host.tapLamp(main, 0, 1000);
		// Which lamp sits in row 0 is not fixed, so the one that connected is found by its state.
		Lamp first = a.isConnected() ? a : b, second = first == a ? b : a;
		assertTrue(first.isConnected());
		// Connecting turns on notifications for both FFA3 and FFA4.
		assertEquals(Set.of("FFA3", "FFA4"), first.notifying());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Tapping another lamp outside group mode drops the first connection, so only one lamp is
		// connected at a time.
		Host.tapLamp(main, 1, 1000);
		assertFalse(first.isConnected());
		assertTrue(second.isConnected());

		// The connected lamp is listed first, so row 0 is now the second lamp. Tapping it
		// disconnects it and empties the auto-link list.
		Host.tapLamp(main, 0, 1000);
		assertFalse(second.isConnected());
		assertTrue(DataModel.getInstance().getAutoLinkDeviceList().size() == 0);

		// A connect over a gatt that is still open closes that gatt.
		BluetoothLeService ble = ((CustomApplication) main.getApplication()).getBleService();
		ble.connect(first.address);
		// The second connect is made while the first gatt is still open. The shadow lists every
		// gatt made for the device, so the next-to-last one must be closed.
		ble.connect(first.address);
		Host.run(1000);
		List<BluetoothGatt> gatts = shadowOf(first.device).getBluetoothGatts();
		assertTrue(shadowOf(gatts.get(gatts.size() - 2)).isClosed());
	}

	@Test
	public void droppedLampIsRelinkedAfterTheRescan() {
		Lamp a = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		MainActivity main = startWith();
		Host.tapLamp(main, 0, 1000);
		assertTrue(a.isConnected());

		a.drop();
		// The drop is seen within 500 ms. The lamp is linked again within the next 4500 ms, after
		// the rescan finds it.
		Host.run(500);
		assertFalse(a.isConnected());
		Host.run(4500);
		assertTrue(a.isConnected());
	}

	@Test
	public void lampThatDisconnectsInTheQueueMovesToTheEnd() {
		Lamp a = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		Lamp.add("C4:BE:84:10:00:02", "LoveMe-B");
		Lamp.add("C4:BE:84:10:00:03", "LoveMe-C");
		MainActivity main = startWith();
		int row = rowOf(main, a);
		Host.tapLamp(main, row, 1000);
		// A lamp that connects moves to the top of the list.
		assertEquals(0, rowOf(main, a));

		Host.tapLamp(main, 2, 1000);
		assertFalse(a.isConnected());
		// Tapping row 2 connects another lamp and disconnects lamp a, which moves to the end: row
		// 2 of three.
		assertEquals(2, rowOf(main, a));
	}

	/**
	 * Returns the lamp's index among the lamp rows, matched by address, or -1 when it is not
	 * listed.
	 */
	private static int rowOf(MainActivity main, Lamp lamp) {
		List<com.quadalor.data.LampInfo> lamps = new ArrayList<com.quadalor.data.LampInfo>();
		ListView list = list(main);
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			lamps.add((com.quadalor.data.LampInfo) list.getItemAtPosition(i));
		}
		for (int i = 0; i < lamps.size(); i++) {
			if (lamps.get(i).getAddress().equals(lamp.address)) {
				return i;
			}
		}
		return -1;
	}

	private static void rename(MainActivity main, String label) {
		ListView list = list(main);
		int position = list.getHeaderViewsCount();
		// The long-press listener gets a null view, so the rename dialog must not depend on the
		// row view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText(label);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
	}

	@Test
	public void renameShowsAndStoresTheLabelAndAnEmptyEntryChangesNothing() {
		Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		MainActivity main = startWith();
		// The row shows the label "LoveMe" rather than the advertised name "LoveMe-A".
		assertEquals("LoveMe", rows(main).get(0));

		rename(main, "Bedroom");
		assertEquals("Bedroom", rows(main).get(0));
		assertEquals("Bedroom", LampProvider.queryItems(main).get(0).getLabel());

		// An empty label is ignored: both the row and the stored lamp keep "Bedroom".
		rename(main, "");
		assertEquals("Bedroom", rows(main).get(0));
		assertEquals("Bedroom", LampProvider.queryItems(main).get(0).getLabel());
	}

	@Test
	public void groupSaveConnectsTheChosenLampsAndATapThenTogglesControl() {
		Lamp a = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		Lamp b = Lamp.add("C4:BE:84:10:00:02", "LoveMe-B");
		Lamp c = Lamp.add("C4:BE:84:10:00:03", "LoveMe-C");
		MainActivity main = startWith();
		// Group mode shows Save and Cancel. Taps with no wait only mark lamps: chosen lamps get
		// the white group icon and the rest the gray one.
		main.findViewById(R.id.groupText).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.saveText).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.cancelText).getVisibility());
		Host.tapLamp(main, rowOf(main, a), 0);
		Host.tapLamp(main, rowOf(main, b), 0);
		String white = "+" + R.drawable.groups_white, gray = "+" + R.drawable.groups_gray;
		assertEquals(List.of("LoveMe" + white, "LoveMe" + white, "LoveMe" + gray), rows(main));

		main.findViewById(R.id.saveText).performClick();
		Host.run(2000);
		assertTrue(a.isConnected() && b.isConnected() && !c.isConnected());
		// Save connects only the chosen lamps, stores the group flag and sets the control flag on
		// both. The unchosen row loses its icon.
		assertTrue(SharedPref.getIsGroup(main));
		assertEquals(List.of("LoveMe" + white + "+control", "LoveMe" + white + "+control", "LoveMe"), rows(main));

		Host.tapLamp(main, rowOf(main, a), 100);
		// In group mode, a tap on a member clears its control flag but keeps it connected. The
		// other member stays under control.
		assertFalse(DataModel.getInstance().getLampInfo(a.address).getCanControlFlag());
		assertTrue(a.isConnected());
		assertEquals("LoveMe" + white, rows(main).get(rowOf(main, a)));
		assertEquals("LoveMe" + white + "+control", rows(main).get(rowOf(main, b)));
	}

	@Test
	public void groupCancelLeavesConnectionsAsTheyWere() {
		Lamp a = Lamp.add("C4:BE:84:10:00:01", "LoveMe-A");
		Lamp b = Lamp.add("C4:BE:84:10:00:02", "LoveMe-B");
		MainActivity main = startWith();
		Host.tapLamp(main, rowOf(main, a), 1000);
		main.findViewById(R.id.groupText).performClick();
		Host.tapLamp(main, rowOf(main, b), 0);
		main.findViewById(R.id.cancelText).performClick();
		Host.run(2000);
		// Cancel keeps the connection made before group mode, does not connect the lamp chosen
		// meanwhile, shows the group button again and does not store the group flag.
		assertTrue(a.isConnected() && !b.isConnected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.groupText).getVisibility());
		assertFalse(SharedPref.getIsGroup(main));
	}

	@Test
	public void groupOfSevenConnectsSixAndSaysSo() {
		List<Lamp> lamps = new ArrayList<Lamp>();
		for (int i = 1; i <= 7; i++) {
			lamps.add(Lamp.add("C4:BE:84:10:00:0" + i, "LoveMe-" + i));
		}
		MainActivity main = startWith();
		main.findViewById(R.id.groupText).performClick();
		for (int row = 0; row < 7; row++) {
			Host.tapLamp(main, row, 0);
		}
		main.findViewById(R.id.saveText).performClick();
		// All seven lamps are chosen, but only six connect, and the toast says the limit was
		// reached. The 8000 ms run gives the six connections time to finish.
		Host.run(8000);
		int connected = 0;
		for (Lamp lamp : lamps) {
			connected += lamp.isConnected() ? 1 : 0;
		}
		assertEquals(6, connected);
		assertEquals(main.getString(R.string.reach_max_connect_num), ShadowToast.getTextOfLatestToast());
	}
}
