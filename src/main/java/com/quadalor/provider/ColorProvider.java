/*
 * Keeps rows of a color value and a w value in the collect_color table behind CONTENT_URI, keyed
 * by the color column. insertOrUpdateData updates the row whose color matches or inserts one,
 * deleteData removes by the same key, and queryItems reads rows back from the cursor's last row
 * backwards through parseCursor. The private helpers build the shared where clause and argument.
 */
package com.quadalor.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quadalor.data.ColorInfoData;

import java.util.ArrayList;

public class ColorProvider extends BaseContentProvider {

	private static final String URL_STR = "content://com.loveme.provider.ColorProvider";

	/**
	 * Also serves as the lock object around cursor reads in queryItems.
	 */
	public static final Uri CONTENT_URI = Uri.parse(URL_STR);

	/**
	 * add_time is requested, but parseCursor reads only color and w.
	 */
	private static final String[] columns = { "add_time", "color", "w" };

	public ColorProvider() {

	}

	@Override
	public String getTableName() {
		return "collect_color";
	}

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}

	public static void insertOrUpdateData(Context context, ColorInfoData infoData) {
		if ((context != null) && (infoData != null)) {
			ContentValues values = new ContentValues();
			values.put("color", infoData.getColor());
			values.put("w", infoData.getW());

			// The inherited isHave check picks update or insert, so a color already present is
			// updated rather than added again.
			if (isHave(context, getQueryWhereOfColor(), getQueryValueOfColor(infoData.getColor()), CONTENT_URI)) {
				context.getContentResolver().update(CONTENT_URI, values, getQueryWhereOfColor(), getQueryValueOfColor(infoData.getColor()));
			} else {
				context.getContentResolver().insert(CONTENT_URI, values);
			}
		}
	}

	public static void deleteData(Context context, int color) {
		if (context != null) {
			context.getContentResolver().delete(CONTENT_URI, getQueryWhereOfColor(), getQueryValueOfColor(color));
		}
	}

	// Reads rows from the last one backwards, returning at most 8 entries.
	public static ArrayList<ColorInfoData> queryItems(Context context) {
		ArrayList<ColorInfoData> infoList = new ArrayList<ColorInfoData>();
		if (context != null) {
			Cursor cursor = null;

			try {
				// A failing query is swallowed, leaving cursor null and the returned list empty.
				cursor = context.getContentResolver().query(CONTENT_URI, columns, null, null, null);
			} catch (Exception e) {
			}

			synchronized (CONTENT_URI) {
				if (cursor != null) {
					ColorInfoData infoData;

					int num = 0;

					// The last row is read outside the loop, then each moveToPrevious adds one
					// more until num reaches 8; with 12 rows this yields rows 12 down to 5.
					if (cursor.moveToLast()) {
						infoData = parseCursor(cursor);
						infoList.add(infoData);
						num++;
					}

					while (cursor.moveToPrevious()) {
						infoData = parseCursor(cursor);
						infoList.add(infoData);
						num++;
						if (num >= 8) {
							break;
						}
					}
					cursor.close();

				}
			}
		}

		return infoList;
	}

	private static ColorInfoData parseCursor(Cursor cursor) {
		ColorInfoData infoData = new ColorInfoData();
		infoData.setColor(cursor.getInt(cursor.getColumnIndex("color")));
		infoData.setW(cursor.getInt(cursor.getColumnIndex("w")));
		return infoData;
	}

	private static String getQueryWhereOfColor() {
		return "color = ?";
	}

	private static String[] getQueryValueOfColor(int color) {
		// Turns the int into its decimal string for the selection argument, e.g. 255 becomes
		// "255".
		String[] whereValue = { "" + color };
		return whereValue;
	}
}
