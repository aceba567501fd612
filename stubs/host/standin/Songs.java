/*
 * Stand-in for the phone's media library (host side, not app code): the provider behind
 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, listing the songs a run puts on the phone.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public class Songs extends ContentProvider {
	private String[] titles = new String[0];
	private int seconds;

	/** Puts songs of the given length on the phone; call before the app first lists its music. */
	public static void put(int seconds, String... titles) {
		Songs songs = Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
		songs.seconds = seconds;
		songs.titles = titles;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String[] columns = projection != null ? projection : new String[] { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA };
		MatrixCursor cursor = new MatrixCursor(columns);
		for (int i = 0; i < titles.length; i++) {
			Object[] row = new Object[columns.length];
			for (int c = 0; c < columns.length; c++) {
				switch (columns[c]) {
					case MediaStore.Audio.Media._ID:
						row[c] = i + 1;
						break;
					case MediaStore.Audio.Media.TITLE:
						row[c] = titles[i];
						break;
					case MediaStore.Audio.Media.DURATION:
						row[c] = seconds * 1000;
						break;
					case MediaStore.Audio.Media.DATA:
						row[c] = "/sdcard/Music/" + titles[i] + ".mp3";
						break;
					case MediaStore.Audio.Media.ARTIST:
						row[c] = "Artist";
						break;
					default:
						row[c] = 0;
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
