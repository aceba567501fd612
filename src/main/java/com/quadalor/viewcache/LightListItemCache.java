/*
 * Holds the text, icon and choice-flag views of one list row, so an adapter can reach them without
 * searching the row again.
 */
package com.quadalor.viewcache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvoro.loveme.R;

/**
 * Holder for the views of one light_list_item row, looked up once per row view.
 */
public class LightListItemCache {

	private final TextView text;
	private final ImageView icon;
	private final View choiceFlag;

	public LightListItemCache(View baseView) {
		// All three lookups happen once here; if the row layout lacks one of these ids,
		// findViewById gives null and that getter returns null.
		text = (TextView) baseView.findViewById(R.id.text);
		icon = (ImageView) baseView.findViewById(R.id.icon);
		choiceFlag = baseView.findViewById(R.id.choiceFlag);
	}

	public TextView getText() {
		return text;
	}

	public ImageView getIcon() {
		return icon;
	}

	public View getChoiceFlag() {
		return choiceFlag;
	}
}
