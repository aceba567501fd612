/*
 * Stand-in for the phone's media (host side, not app code): the songs in the phone's media library
 * (a ContentProvider for authority "media" answering MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
 * their playback (ShadowMediaPlayer media info: a song plays for its length, then completes) and the
 * sound each makes, a tone of its own pitch pulsing twice a second, which the phone's audio output
 * (VisualizerShadow) hears on the audio session of the MediaPlayer that plays it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaLibrary extends ContentProvider {

	public static class Song {
		public final long id;
		public final String title;
		public final String artist;
		public final int ms;
		public final double hz;
		public final String path;

		Song(long id, String title, String artist, int ms, double hz) {
			this.id = id;
			this.title = title;
			this.artist = artist;
			this.ms = ms;
			this.hz = hz;
			path = "/storage/emulated/0/Music/" + title + ".mp3";
		}

		/** The sound at sample i of a capture that starts ms into the song, from -1 to 1. */
		public double sound(int atMs, int i, int rate) {
			double t = atMs / 1000.0 + i / (double) rate;
			double beat = Math.exp(-(t % 0.5) / 0.12);
			return (0.3 + 0.7 * beat) * Math.sin(2 * Math.PI * hz * t);
		}

		Object column(String name) {
			switch (name) {
				case MediaStore.Audio.Media._ID:
					return id;
				case MediaStore.Audio.Media.TITLE:
					return title;
				case MediaStore.Audio.Media.ARTIST:
					return artist;
				case MediaStore.Audio.Media.DURATION:
					return ms;
				case MediaStore.Audio.Media.DATA:
					return path;
				case MediaStore.Audio.Media.ALBUM_ID:
					return 100 + id;
				default:
					return null;
			}
		}
	}

	/** The library, in the order the media store lists it; two songs last a minute or less. */
	public static final List<Song> songs = Arrays.asList(
			new Song(1, "Morning Light", "Ana Ruiz", 185000, 440),
			new Song(2, "Door Bell", "Studio K", 45000, 880),
			new Song(3, "Night Drive", "The Lamps", 252000, 110),
			new Song(4, "One Minute", "Studio K", 60000, 330),
			new Song(5, "Blue Hour", "Mira Sol", 93000, 2637));

	private static final String[] COLUMNS = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.ALBUM_ID };

	/** The players that have played a song, by audio session. */
	static final Map<Integer, MediaPlayer> sessions = new HashMap<Integer, MediaPlayer>();

	/** Puts the songs in the media library and makes them playable; call before the app starts. */
	public static void install() {
		sessions.clear();
		Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
		for (Song song : songs) {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(song.ms, 0);
			// Once the song sounds, the audio output knows the player on its session.
			info.scheduleEventAtOffset(1, (player, shadow) -> sessions.put(player.getAudioSessionId(), player));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), info);
		}
	}

	static Song song(MediaPlayer player) {
		for (Song song : songs) {
			if (DataSource.toDataSource(song.path).equals(shadowOf(player).getDataSource())) {
				return song;
			}
		}
		return null;
	}

	/** The title of the song the phone plays now, or null. */
	public static String playing() {
		for (MediaPlayer player : sessions.values()) {
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED && song(player) != null) {
				return song(player).title;
			}
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Selection, its arguments and sort order are ignored, so every query gets all five songs
		// in list order, where MediaStore filters and sorts them. Any other URI gives null.
		if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
			return null;
		}
		String[] columns = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Song song : songs) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = song.column(columns[i]);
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
