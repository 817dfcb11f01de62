/*
 * Drives the shared RelaisControl from Bus and checks the result in the day's relais file, whose
 * lines the test expects to end in ';' plus eight bits; gelesen counts lines already consumed, so
 * each wait only matches newer ones.
 */
package solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import solar.IRelais.DAs;

public class RelaisControlTest {

	File datei = new File(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_relais.txt");
	int gelesen;

	/** waits for a line of the day's relais file, after those already seen, with these bits */
	void warte(String bits) throws Exception {
		// Polls 500 times with 10 ms pauses, about five seconds, before failing.
		for (int i = 0; i < 500; i++) {
			List<String> zeilen = Files.readAllLines(datei.toPath());
			for (int j = gelesen; j < zeilen.size(); j++) {
				if (zeilen.get(j).endsWith(";" + bits)) {
					gelesen = j + 1;
					return;
				}
			}
			Thread.sleep(10);
		}
		fail("nie geschaltet: " + bits);
	}

	@Test
	public void cardFollowsTheWantedBits() throws Exception {
		RelaisControl rc = Bus.relais();
		// Lines written earlier today are skipped.
		gelesen = datei.exists() ? Files.readAllLines(datei.toPath()).size() : 0;
		for (DAs d : DAs.values()) {
			rc.setDA(d, false);
		}
		rc.setDA(DAs.R_HOT, true);
		rc.setDA(DAs.WW_SOLAR, true);
		// both relays of a changeover pair: neither is switched
		rc.setDA(DAs.L_COLD, true);
		rc.setDA(DAs.L_HOT, true);
		warte("00001100");
		assertFalse(rc.getDA(DAs.L_COLD));
		assertFalse(rc.getDA(DAs.L_HOT));

		// The timed call must show H_HOT switching on and then back off by itself, hence the two
		// waits.
		rc.setDA(DAs.H_HOT, true, 300);
		warte("00101100");
		warte("00001100");

		// The shared control is ended first so a new ConradRelaisKarte can open the port.
		Bus.relaisEnde();
		ConradRelaisKarte karte = new ConradRelaisKarte();
		assertEquals(12, karte.getPorts());
		karte.close();
	}
}
