/*
 * Writes solarparameter.ini with time windows and two set points and checks that SolarParams' flow
 * set point follows the window holding the time of day, and that a rewritten file is read again.
 */
package solar;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

public class SolarParamsTest {

	static void schreibe(String bis) throws IOException {
		FileWriter w = new FileWriter("solarparameter.ini");
		w.write("[zeiten]\nZEIT00=00:00\nZEIT01=" + bis + "\nZEIT10=00:00\nZEIT11=00:00\n"
				+ "[sollwerte]\nHeizTemperatur=41\nSparTemperatur=12\n");
		w.close();
	}

	@Test
	public void setPointFollowsTheTimeWindowsAndTheEditedFile() throws Exception {
		// A window from 00:00 to 24:00 covers any time, so HeizTemperatur 41 applies.
		schreibe("24:00");
		SolarParams sp = new SolarParams();
		assertEquals(41, sp.getTempSollVL());

		// the window now misses the time of day: the file is read again
		schreibe("00:00");
		File f = new File("solarparameter.ini");
		// Moving the time 2 s ahead makes the rewrite's modification time differ from the first
		// read.
		f.setLastModified(f.lastModified() + 2000);
		assertEquals(12, sp.getTempSollVL());
	}
}
