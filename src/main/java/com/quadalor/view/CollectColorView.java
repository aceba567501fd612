/*
 * Shows DataModel's collected colors in a GridView through a ColorAdapter and registers as a
 * DataModel observer to keep the grid current. The constructor attaches and fills the grid,
 * onCollectColorUpdate refills it, and onDestroy detaches. A tap, when allowed, sends the tapped
 * color through Utils. A long press, when allowed, asks for confirmation and then asks DataModel
 * to delete that color.
 */
package com.quadalor.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quadalor.Utils.Utils;
import com.quadalor.adapter.ColorAdapter;
import com.quadalor.data.ColorInfoData;
import com.quadalor.data.SyncArrayList;
import com.quadalor.interfaces.Observer;
import com.quadalor.model.DataModel;
import com.lorvoro.loveme.R;

public class CollectColorView implements AdapterView.OnItemClickListener, Observer, AdapterView.OnItemLongClickListener {

    private Activity activity;
    private GridView gridView;
    private ColorAdapter adapter;
    /**
     * initOrUpdateGridView clears and refills this list in place, and the adapter is built from
     * its data list only once.
     */
    private final SyncArrayList<ColorInfoData> gList = new SyncArrayList<ColorInfoData>();
    private boolean isItemClickable = true;
    private boolean isCanDeleted = false;

    public CollectColorView(Activity activity, GridView gridView, boolean isItemClickable, boolean isCanDeleted) {
        this.activity = activity;
        this.gridView = gridView;
        this.isItemClickable = isItemClickable;
        this.isCanDeleted = isCanDeleted;
        DataModel.getInstance(activity).attach(this);
        initOrUpdateGridView(DataModel.getInstance(activity).getColorList());
    }

    /**
     * Copies only the non-null entries of tmpList. The first call builds the adapter and wires
     * both click listeners; later calls only notify the adapter, so the listeners are set once.
     */
    private void initOrUpdateGridView(SyncArrayList<ColorInfoData> tmpList) {
        gList.clear();
        for (int i = 0; i < tmpList.size(); i++) {
            ColorInfoData tmpItem = tmpList.get(i);
            if (tmpItem != null) {
                gList.add(tmpItem);
            }
        }
        if (adapter == null) {
            adapter = new ColorAdapter(activity, gList.getDataList(), isItemClickable);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pairs with the attach in the constructor; call it when the owning screen goes away so the
     * model stops notifying this view.
     */
    public void onDestroy() {
        DataModel.getInstance(activity).detach(this);
    }

    @Override
    public void onLampInfoUpdate() {

    }

    @Override
    public void onCollectColorUpdate() {
        initOrUpdateGridView(DataModel.getInstance(activity).getColorList());
    }

    @Override
    public void onSelectLampChange() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isItemClickable && gridView != null) {
            // Checks that the position is within the grid's current item count before reading the
            // item.
            if (position < gridView.getCount()) {
                ColorInfoData item = (ColorInfoData) gridView.getItemAtPosition(position);
                if (item != null) {
                    // The mode is set with the bytes of "C" before the item's color bytes are
                    // saved.
                    Utils.setAttributeModeIfNeed("C".getBytes());
                    Utils.saveLampColor(Utils.getColorByte(item));
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed when deletion is turned off.
        if (!isCanDeleted) {
            return false;
        }
        if (gridView != null) {
            if (position < gridView.getCount()) {
                // Declared final so the dialog's click listener can still reach it after this
                // method returns. Deletion is keyed by the item's color value.
                final ColorInfoData item = (ColorInfoData) gridView.getItemAtPosition(position);
                if (item != null) {
                    InfoDialog.showDialog(activity, R.string.hint, R.string.color_delet_or_not,
                            R.string.yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DataModel.getInstance().deleteCollectColor(item.getColor());

                                }

                            }, R.string.no, null);
                }
            }
        }
        // Returns true whenever deletion is enabled, even if no item was found, so the long press
        // counts as handled.
        return true;
    }

}
