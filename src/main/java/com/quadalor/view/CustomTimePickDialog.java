/*
 * Shows an AlertDialog that holds a 24-hour TimePicker, starting at the given hour and minute and
 * titled with that time. onTimeChanged keeps hour and min in step with the picker and refreshes
 * the title, so button listeners read the chosen time through getHour and getMin.
 */
package com.quadalor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import com.quadalor.Utils.TimeUtils;
import com.lorvoro.loveme.R;

public class CustomTimePickDialog implements TimePicker.OnTimeChangedListener {
	private TimePicker timePicker;
	private AlertDialog ad;
	private Activity activity;
	private int hour;
	private int min;

	public CustomTimePickDialog(Activity activity, int hour, int min) {
		this.activity = activity;
		this.hour = hour;
		this.min = min;
	}

	public int getHour() {
		return hour;
	}

	public int getMin() {
		return min;
	}

	/**
	 * Sets the picker to the stored time, so a dialog opened again starts from the last chosen
	 * time.
	 */
	public void init(TimePicker timePicker) {
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(min);
	}

	/**
	 * Each call inflates a new picker and dialog and replaces ad. The button texts are string
	 * resource ids.
	 */
	public AlertDialog dateTimePickDialog(int PositiBtnText, DialogInterface.OnClickListener PositiBtnLis,
			int NegatiBtnText, DialogInterface.OnClickListener NegatiBtnLis) {
		FrameLayout dateTimeLayout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.time_pick, null);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		init(timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		ad = new AlertDialog.Builder(activity)
				.setTitle(TimeUtils.TimeFormat(hour) + ":" + TimeUtils.TimeFormat(min))
				.setView(dateTimeLayout).setPositiveButton(PositiBtnText, PositiBtnLis)
				.setNegativeButton(NegatiBtnText, NegatiBtnLis).show();
		return ad;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		hour = hourOfDay;
		min = minute;
		// ad stays null until dateTimePickDialog has shown the dialog.
		if (ad != null) {
			ad.setTitle(TimeUtils.TimeFormat(hour) + ":" + TimeUtils.TimeFormat(min));
		}
	}
}
