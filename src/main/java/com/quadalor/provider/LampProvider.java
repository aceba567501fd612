/*
 * Persists lamp records in the base_info table, keyed by the address column. insertOrUpdateData
 * writes time, address, label and name, updating the row with the same address or inserting a new
 * one, while updateLabel changes only the label of an existing row. deleteData and the
 * address-filtered queryItems use the same address = ? selection from the private helpers. Both
 * queryItems variants turn each cursor row into a LampInfo through parseCursor, in cursor order
 * and with no limit.
 */
package com.quadalor.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quadalor.data.LampInfo;

import java.util.ArrayList;

public class LampProvider extends BaseContentProvider {
	
	private static final String URL_STR = "content://com.loveme.provider.LampProvider";
	
	/**
	 * Also used as the lock object around cursor reads.
	 */
	public static final Uri CONTENT_URI = Uri.parse(URL_STR);

	/**
	 * switch_state is requested but neither written by insertOrUpdateData nor read by parseCursor.
	 */
	private static final String[] columns = { "add_time", "address", "name", "labe", "switch_state" };

	public LampProvider() {

	}

	@Override
	public String getTableName() {
		return "base_info";
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}

	public static void insertOrUpdateData(Context context, LampInfo lightInfoData) {
		if ((context != null) && (lightInfoData != null)) {
			ContentValues values = new ContentValues();
			values.put("add_time", lightInfoData.getTime());
			values.put("address", lightInfoData.getAddress());
			values.put("labe", lightInfoData.getLabel());
			values.put("name", lightInfoData.getName());

			// Matching is by address, so a second record with the same address overwrites the
			// stored time, label and name.
			if (isHave(context, getQueryWhereOfMac(), getQueryValueOfMac(lightInfoData.getAddress()), CONTENT_URI)) {
				context.getContentResolver().update(CONTENT_URI, values, getQueryWhereOfMac(), getQueryValueOfMac(lightInfoData.getAddress()));

			} else {
				context.getContentResolver().insert(CONTENT_URI, values);
			}
		}
	}

	public static void updateLabel(Context context, LampInfo lightInfoData) {
		if ((context != null) && (lightInfoData != null)) {
			ContentValues values = new ContentValues();
			values.put("labe", lightInfoData.getLabel());
			// When no row has this address nothing is inserted, so the label of an unknown lamp is
			// dropped.
			if (isHave(context, getQueryWhereOfMac(), getQueryValueOfMac(lightInfoData.getAddress()), CONTENT_URI)) {
				context.getContentResolver().update(CONTENT_URI, values, getQueryWhereOfMac(), getQueryValueOfMac(lightInfoData.getAddress()));
			}
		}
	}

	public static void deleteData(Context context, String mac) {
		if (context != null) {
			context.getContentResolver().delete(CONTENT_URI, getQueryWhereOfMac(), getQueryValueOfMac(mac));
		}
	}

	public static ArrayList<LampInfo> queryItems(Context context) {
		ArrayList<LampInfo> lightInfoList = new ArrayList<LampInfo>();
		if (context != null) {
			Cursor cursor = null;

			try {
				// Query failures are swallowed; cursor stays null and an empty list is returned.
				cursor = context.getContentResolver().query(CONTENT_URI, columns, null, null, null);
			} catch (Exception e) {
			}

			synchronized (CONTENT_URI) {
				if (cursor != null) {
					while (cursor.moveToNext()) {
						LampInfo lightInfoData = parseCursor(cursor);
						lightInfoList.add(lightInfoData);
					}
					cursor.close();
				}
			}
		}

		return lightInfoList;
	}

	public static ArrayList<LampInfo> queryItems(Context context, String mac) {
		ArrayList<LampInfo> lightInfoDataList = new ArrayList<LampInfo>();
		if (context != null) {
			Cursor cursor = null;

			try {
				// Returns only rows whose address equals mac; with no match the list is empty.
				cursor = context.getContentResolver().query(CONTENT_URI, columns, getQueryWhereOfMac(), getQueryValueOfMac(mac), null);

			} catch (Exception e) {

			}

			synchronized (CONTENT_URI) {
				if (cursor != null) {

					while (cursor.moveToNext()) {
						LampInfo lightInfoData = parseCursor(cursor);
						lightInfoDataList.add(lightInfoData);
					}
					cursor.close();
				}
			}
		}

		return lightInfoDataList;
	}

	private static LampInfo parseCursor(Cursor cursor) {
		LampInfo lightInfoData = new LampInfo();
		lightInfoData.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		lightInfoData.setName(cursor.getString(cursor.getColumnIndex("name")));
		lightInfoData.setLabel(cursor.getString(cursor.getColumnIndex("labe")));
		// add_time is read back as a long.
		lightInfoData.setTime(cursor.getLong(cursor.getColumnIndex("add_time")));
		return lightInfoData;
	}

	private static String getQueryWhereOfMac() {
		return "address = ?";
	}

	private static String[] getQueryValueOfMac(String mac) {
		String[] whereValue = { mac };
		return whereValue;
	}
}
