/*
 * List adapter for lamps that renders each row in one of two modes chosen by isDuringGroup. In
 * grouping mode the icon reflects whether the lamp is in itemChoiceList. Otherwise the icon
 * depends on the saved group setting and DataModel's auto-link list, and a flag shows the lamp's
 * connection and control state from BLEModel.
 */
package com.quadalor.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quadalor.Utils.SharedPref;
import com.quadalor.Utils.StringUtils;
import com.quadalor.data.LampInfo;
import com.quadalor.data.SyncArrayList;
import com.quadalor.model.BLEModel;
import com.quadalor.model.DataModel;
import com.quadalor.viewcache.LightListItemCache;
import com.lorvoro.loveme.R;

import java.util.List;

public class LightAdapter extends ArrayAdapter<LampInfo> implements View.OnClickListener {
	private boolean isDuringGroup;
	/**
	 * Lamps picked while grouping; getView tests membership with contains, so it depends on
	 * LampInfo equality.
	 */
	public final SyncArrayList<LampInfo> itemChoiceList = new SyncArrayList<LampInfo>();

	public LightAdapter(final Activity activity, final List<LampInfo> listData) {
		super(activity, 0, listData);
		this.setIsDuringGroup(false);
	}

	public void setIsDuringGroup(boolean isDuringGroup) {
		this.isDuringGroup = isDuringGroup;
	}

	public boolean getIsDuringGroup() {
		return this.isDuringGroup;
	}

	@Override
	public View getView(final int position, View convertView,final ViewGroup parent) {
		final LightListItemCache holder;
		View v = convertView;
		// View holder pattern: the holder is stored in the view's tag on inflation and read back
		// when the row is recycled.
		if (v == null) {
			v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.light_list_item, parent, false);
			holder = new LightListItemCache(v);
			v.setTag(holder);
		} else{
			holder = (LightListItemCache)v.getTag();
		}
		if((this.getCount() > position)){
			final LampInfo lampInfo = getItem(position);
			// A null or empty label falls back to the fixed name "LoveMe".
			if(!StringUtils.isEmpty(lampInfo.getLabel())){
				holder.getText().setText(lampInfo.getLabel());
			}else{
				holder.getText().setText("LoveMe");
			}
			if(this.isDuringGroup){
				// White icon for a chosen lamp, gray for one not chosen; both branches set
				// visibility because a recycled row may have the icon GONE.
				if(this.itemChoiceList.contains(lampInfo)){
					holder.getIcon().setVisibility(View.VISIBLE);
					holder.getIcon().setImageResource(R.drawable.groups_white);
				}else{
					holder.getIcon().setVisibility(View.VISIBLE);
					holder.getIcon().setImageResource(R.drawable.groups_gray);
				}

				// INVISIBLE hides the connection flag but keeps its space, so rows do not shift
				// when grouping mode toggles.
				holder.getChoiceFlag().setVisibility(View.INVISIBLE);
			}else{
				// Outside grouping, the icon shows only when the saved group setting is on and the
				// lamp is marked for auto-link; GONE removes its space.
				if (SharedPref.getIsGroup(getContext()))
				{
					if (DataModel.getInstance().isNeedAutoLinkDevice(lampInfo.getAddress()))
					{
						holder.getIcon().setVisibility(View.VISIBLE);
						holder.getIcon().setImageResource(R.drawable.groups_white);
					} else
					{
						holder.getIcon().setVisibility(View.GONE);
					}
				}else{
					holder.getIcon().setVisibility(View.GONE);
				}
				// The flag is shown only for a lamp BLEModel reports as STATE_CONNECTED, selected
				// when the lamp can be controlled. Every branch sets the state so a recycled row
				// keeps nothing from its last item.
				if(BluetoothProfile.STATE_CONNECTED == BLEModel.getInstance().getConnectionState(lampInfo.getAddress())){
					holder.getChoiceFlag().setVisibility(View.VISIBLE);
					if(lampInfo.getCanControlFlag()){
						holder.getChoiceFlag().setSelected(true);
					}else{
						holder.getChoiceFlag().setSelected(false);
					}
				}else{
					holder.getChoiceFlag().setVisibility(View.INVISIBLE);
				}
			}
		}
		return v;
	}

	@Override
	public void onClick(View v) {
	}
}
