package solar;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Test helper: the stand-in 1-Wire bus (onewire.txt) in the working directory, the shared
 * Temperaturen and the shared RelaisControl on the card stand-in.
 */
public class Bus {

	/**
	 * This path is relative to the working directory the tests run in.
	 */
	static final String STUBS = "../../stubs/";
	/**
	 * There is one value per SENSORS constant, indexed by ordinal, and line i of onewire.txt is
	 * sensor i.
	 */
	public static double[] werte = new double[ITempSensoren.SENSORS.values().length];
	static String[] sids = new String[werte.length];
	static Temperaturen t;
	static RelaisControl rc;

	/** copies the stand-in bus and its [SID] map here once; the first call reads all sensors */
	public static Temperaturen start() throws IOException {
		// t is static, so the copy and first read happen once per JVM, and later tests see values
		// set by earlier ones.
		if (t == null) {
			for (String datei : new String[] {"onewire.txt", "temperatureSensors.ini"}) {
				Files.copy(Paths.get(STUBS + datei), Paths.get(datei), StandardCopyOption.REPLACE_EXISTING);
			}
			BufferedReader r = new BufferedReader(new FileReader("onewire.txt"));
			for (int i = 0; i < werte.length; i++) {
				// onewire.txt needs at least one "SID value" line per sensor; a short file gives
				// null here and throws.
				String[] teile = r.readLine().split(" ");
				sids[i] = teile[0];
				werte[i] = Double.parseDouble(teile[1]);
			}
			r.close();
			t = Temperaturen.getInstance();
			t.readTemperatures();
		}
		return t;
	}

	/** sets one simulated temperature on the bus */
	public static void schreibe(ITempSensoren.SENSORS s, double wert) throws IOException {
		start();
		werte[s.ordinal()] = wert;
		// The whole file is rewritten in the same order, so each SID stays on its line.
		FileWriter w = new FileWriter("onewire.txt");
		for (int i = 0; i < werte.length; i++) {
			w.write(sids[i] + " " + werte[i] + "\n");
		}
		w.close();
	}

	/** sets one simulated temperature and reads the whole bus again */
	public static void setze(ITempSensoren.SENSORS s, double wert) throws IOException {
		schreibe(s, wert);
		// schreibe alone leaves Temperaturen holding the old values until the next read.
		t.readTemperatures();
	}

	public static RelaisControl relais() {
		if (rc == null) {
			rc = new RelaisControl();
		}
		return rc;
	}

	/** stops the shared RelaisControl, so that the card's port is free again */
	public static void relaisEnde() throws InterruptedException {
		if (rc != null) {
			rc.end();
			rc.join();
			// After this, the next relais() builds a fresh RelaisControl.
			rc = null;
		}
	}
}
