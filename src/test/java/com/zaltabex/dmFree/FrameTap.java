package com.zaltabex.dmFree;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack shadow drops 16-bit writes; this one keeps each buffer the app writes (player and
 * previews), as the speaker would get it. Tests use it with {@code @Config(shadows = FrameTap.class)}.
 */
@Implements(AudioTrack.class)
public class FrameTap extends ShadowAudioTrack {

	static final List<short[]> writes = new CopyOnWriteArrayList<short[]>();
	/** The thread that wrote last. */
	static volatile Thread writer;

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		writer = Thread.currentThread();
		writes.add(Arrays.copyOfRange(data, offset, offset + size));
		return size;
	}

	/** Waits (up to 10 s) until n buffers were written since the last clear, and returns them. */
	static List<short[]> await(int n) {
		long end = System.currentTimeMillis() + 10000;
		while (writes.size() < n) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("only " + writes.size() + " of " + n + " buffers written");
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return new ArrayList<short[]>(writes).subList(0, n);
	}
}
