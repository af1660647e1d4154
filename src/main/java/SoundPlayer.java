/*
 * Loads a sound resource fully into memory in 64-byte reads and plays it once or in a loop through
 * the Nokia Sound API, replacing whatever was playing. A failure while reading is printed and
 * leaves the previous sound playing.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class SoundPlayer {
	public Sound sound;

	public final void play(final String wavName, final boolean loop) {
		try {
			final InputStream is = getClass().getResourceAsStream(wavName);
			final byte[] buffer = new byte[64];
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (true) {
				int charRead = is.read(buffer);
				if (charRead == -1) {
					break;
				}
				out.write(buffer, 0, charRead);
			}
			final byte[] content = out.toByteArray();
			is.close();
			out.close();
			// A track still playing is stopped before the new one takes its place.
			stop();
			sound = new Sound(content, 1);
			if (loop) {
				// 0 plays the sound continuously
				sound.play(0);
			} else {
				sound.play(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stop() {
		try {
			// With no sound yet, sound is null and the NullPointerException is caught, so stop can
			// be called at any time.
			sound.stop();
			sound = null;
		} catch (Exception e) {
			return;
		}
	}
}
