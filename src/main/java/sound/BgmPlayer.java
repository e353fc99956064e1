package sound;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays one music track at a time from raw resources, registered by name with load.
 * MediaPlayer.create may give null (no such resource, or no decoder); then nothing plays.
 */
public class BgmPlayer {
	private final Context context;
	private final Map<String, Integer> tracks = new HashMap<String, Integer>();
	private MediaPlayer player;
	private String current;
	private boolean looping;
	private boolean paused;
	private boolean enabled = true;

	public BgmPlayer(Context context) {
		this.context = context;
	}

	public void load(String name, int rawResId) {
		tracks.put(name, rawResId);
	}

	/** Starts the named track from its beginning, once. */
	public void play(String name) {
		play(name, false);
	}

	/**
	 * Stops what is playing and starts the named track, looping it if asked. While disabled the
	 * track is only remembered, so a looping track starts when resume() runs after enabling.
	 */
	public void play(String name, boolean loop) {
		// stop() clears current and paused, so the new name and loop flag must be set after it.
		stop();
		current = name;
		looping = loop;
		if (enabled) {
			start();
		}
	}

	private void start() {
		Integer resId = tracks.get(current);
		if (resId == null) {
			return;
		}
		// If create gives null, player stays null; resume() then retries only a looping track.
		player = MediaPlayer.create(context, resId);
		if (player != null) {
			player.setLooping(looping);
			player.start();
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		// The track is forgotten, so resume() after stop() starts nothing.
		current = null;
		paused = false;
	}

	public void pause() {
		// Only a playing track is paused; a finished one-shot track leaves paused false, so
		// resume() does not replay it.
		if (isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	/** Continues a paused track, or starts the remembered looping track that never started. */
	public void resume() {
		if (!enabled) {
			return;
		}
		if (player == null) {
			if (current != null && looping) {
				start();
			}
		} else if (paused) {
			player.start();
		}
		paused = false;
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	/**
	 * This neither stops nor starts the player; only later play and resume calls read it.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
