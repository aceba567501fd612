/*
 * Fills a ListView with song names and marks at most one row as chosen. The owner calls
 * refreshAdapter when the song list changes and setSelectIndex when the chosen song changes.
 * getView then redraws each visible row from musicList and selectIndex.
 */
package com.quadalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalor.data.MusicData;
import com.lorvoro.loveme.R;

import java.util.List;

/**
 * Song names for the wake-up song of the timing popup. The chosen row is shown selected.
 */
public class MusicListAdapterForTiming extends BaseAdapter {

	private final Activity activity;
	private final ListView listView;
	private List<MusicData> musicList;
	/**
	 * -1 means no row is chosen, because no list position equals it.
	 */
	private int selectIndex = -1;

	public MusicListAdapterForTiming(Activity activity, List<MusicData> musicList, ListView listView) {
		this.activity = activity;
		this.musicList = musicList;
		this.listView = listView;
	}

	public void refreshAdapter(List<MusicData> musicList) {
		this.musicList = musicList;
		notifyDataSetChanged();
	}

	/**
	 * Marks the row as chosen and scrolls it into view.
	 */
	public void setSelectIndex(int index) {
		selectIndex = index;
		notifyDataSetChanged();
		// The scroll comes after notifyDataSetChanged, so the newly marked row is brought on
		// screen.
		listView.smoothScrollToPosition(index);
	}

	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Reuses the recycled row the ListView offers and inflates a new one only when there is
		// none.
		if (v == null) {
			v = activity.getLayoutInflater().inflate(R.layout.music_listview_item_for_timing, parent, false);
		}
		TextView musicName = (TextView) v.findViewById(R.id.musicName);
		MusicData data = musicList.get(position);
		musicName.setText(data.mMusicName);
		// The selected flag is set on every bind, so a recycled row that was selected is cleared
		// when it shows another position.
		musicName.setSelected(position == selectIndex);
		return v;
	}
}
