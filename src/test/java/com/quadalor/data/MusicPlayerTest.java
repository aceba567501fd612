/*
 * Checks how MusicPlayer moves between three library songs under loop, single and random modes,
 * using standin.MediaLibrary to see which song actually plays.
 */
package com.quadalor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Host;
import standin.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	@Test
	public void nextPreviousAndEndOfSongFollowThePlayMode() {
		MusicPlayer player = new MusicPlayer(RuntimeEnvironment.getApplication());
		List<String> titles = Arrays.asList("Morning Light", "Night Drive", "Blue Hour");
		List<MusicData> list = new ArrayList<MusicData>();
		// The list keeps the order of MediaLibrary.songs, and the assertions assume that order is
		// Morning Light, Night Drive, Blue Hour.
		for (MediaLibrary.Song song : MediaLibrary.songs) {
			if (titles.contains(song.title)) {
				MusicData data = new MusicData();
				data.mMusicName = song.title;
				data.mMusicPath = song.path;
				list.add(data);
			}
		}
		player.refreshMusicList(list);

		// Seeking to 100 % ends the song.
		player.play(2);
		// In loop mode, from index 2 next wraps to 0, previous wraps back to 2, and the end of
		// Blue Hour wraps to Morning Light.
		assertEquals("Morning Light", after(player, player::playNext));
		assertEquals("Blue Hour", after(player, player::playPre));
		assertEquals("Morning Light", after(player, () -> player.seekTo(100)));

		player.setPlayMode(MusicPlayer.PLAY_MODE_SINGLE);
		// Single mode still moves on next and previous, but the end of a song repeats it.
		assertEquals("Night Drive", after(player, player::playNext));
		assertEquals("Night Drive", after(player, () -> player.seekTo(100)));
		assertEquals("Morning Light", after(player, player::playPre));

		// Random: next, previous and the end of a song reach every song, and not in list order.
		player.setPlayMode(MusicPlayer.PLAY_MODE_RANDOM);
		Set<String> heard = new HashSet<String>();
		boolean outOfOrder = false;
		String last = "Morning Light";
		for (int i = 0; i < 30; i++) {
			// The thirty steps cycle through next, previous and song end in turn.
			String now = after(player, i % 3 == 0 ? player::playNext : i % 3 == 1 ? player::playPre : () -> player.seekTo(100));
			heard.add(now);
			// A step counts as out of order when it is not the list successor; Morning Light then
			// Night Drive is in order, since 1 == (0 + 1) % 3.
			outOfOrder |= titles.indexOf(now) != (titles.indexOf(last) + 1) % 3;
			last = now;
		}
		assertEquals(3, heard.size());
		assertTrue(outOfOrder);
	}

	private static String after(MusicPlayer player, Runnable action) {
		action.run();
		// Every action must leave the player playing after 100 ms.
		Host.run(100);
		assertEquals(MusicPlayer.PLAY_STATE_PLAYING, player.getPlayState());
		return MediaLibrary.playing();
	}
}
