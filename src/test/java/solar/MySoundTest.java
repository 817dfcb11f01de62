/*
 * Plays a WAV file through MySound.playFile with standard output captured, and fails if the
 * captured text contains "play:".
 */
package solar;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MySoundTest {

	@Test
	public void playsTheWavFileOnTheSoundCard() {
		// the sound card is the stand-in stubs/asound.conf (ALSA_CONFIG_PATH, set in pom.xml)
		ByteArrayOutputStream aus = new ByteArrayOutputStream();
		PrintStream vorher = System.out;
		System.setOut(new PrintStream(aus));
		try {
			MySound.playFile("../../ABOUT.WAV");
		} finally {
			// Restored in finally, so a throwing playFile still leaves later tests printing to the
			// real console.
			System.setOut(vorher);
		}
		assertFalse(aus.toString(), aus.toString().contains("play:"));
	}
}
