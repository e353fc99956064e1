package sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sound effects from raw resources, registered by name with load and played through a SoundPool.
 */
public class SoundPlayer {
	private static final int MAX_STREAMS = 8;
	private final Context context;
	private final SoundPool pool;
	private final Map<String, Integer> sounds = new HashMap<String, Integer>();
	private final List<Integer> streams = new ArrayList<Integer>();
	private boolean enabled = true;

	public SoundPlayer(Context context) {
		this.context = context;
		pool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
				.build();
	}

	public void load(String name, int rawResId) {
		// The pool's id is stored at once. Loading the sample runs in the background, so a play
		// soon after may give no stream.
		sounds.put(name, pool.load(context, rawResId, 1));
	}

	public void play(String name) {
		play(name, false);
	}

	/** Plays the named sound, repeating it until stopAll when loop is set. */
	public void play(String name, boolean loop) {
		Integer soundId = sounds.get(name);
		if (!enabled || soundId == null) {
			return;
		}
		// A loop count of -1 repeats until stopped and 0 plays once. A stream id of 0 means
		// nothing started, so it is not kept.
		int streamId = pool.play(soundId, 1f, 1f, 1, loop ? -1 : 0, 1f);
		if (streamId != 0) {
			streams.add(streamId);
			// Only the streams the pool can still be playing are kept.
			if (MAX_STREAMS < streams.size()) {
				// The oldest id goes first: the ninth id pushes out the first, so the list never
				// holds more than 8.
				streams.remove(0);
			}
		}
	}

	public void stopAll() {
		for (int streamId : streams) {
			pool.stop(streamId);
		}
		streams.clear();
	}

	public void unload(String name) {
		Integer soundId = sounds.remove(name);
		if (soundId != null) {
			pool.unload(soundId);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
