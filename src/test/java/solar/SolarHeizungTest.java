package solar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SolarHeizungTest {

	@Test
	public void pulseRunsInMinutes() {
		SolarHeizung s = SolarHeizung.getInstance();
		long jetzt = System.currentTimeMillis();
		// 0.2 of 15 minutes: 3 minutes on
		s.bHeize = true;
		// 10 s into a 0.2 pulse lies within the 3 minutes on.
		s.lastSchaltZeitPunkt = jetzt - 10000;
		assertTrue(s.getPulse(0.2));
		// 4 minutes is past the 3 minutes on.
		s.lastSchaltZeitPunkt = jetzt - 4 * 60000;
		assertFalse(s.getPulse(0.2));
		// phases under the 2 minutes minimum are left out
		assertFalse(s.getPulse(0.1));
		// 0.95 of 15 leaves 0.75 minutes off, under the minimum, so it stays on.
		assertTrue(s.getPulse(0.95));
	}
}
