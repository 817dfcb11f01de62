/*
 * Checks Temperaturen against the simulated bus from Bus: values by sensor, the per-sensor string,
 * the [SENSOREN] section written to its ini file, the line appended to the day's measurement file,
 * and reading one sensor alone. Both tests share the same Temperaturen instance and bus file.
 */
package solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import QuateVan.TemperaturCharts;
import solar.ITempSensoren.SENSORS;

public class TemperaturenTest {

	@Test
	public void readsTheBusByNameAndWritesTheMinuteLine() throws Exception {
		Temperaturen t = Bus.start();
		Bus.setze(SENSORS.KOLL_VL, 81.25);
		assertEquals(81.25, t.getTemperature(SENSORS.KOLL_VL), 0.0);
		assertEquals(Bus.werte[SENSORS.AUSSEN.ordinal()], t.getTemperature(SENSORS.AUSSEN), 0.0);
		assertTrue(t.getTempString().contains("SID" + Bus.sids[0] + ";NUMBER0;TEMP81.25;"));

		String ini = new String(Files.readAllBytes(Paths.get(Temperaturen.INIFILE)));
		// Only the text from [SENSOREN] on is searched, so a SID found in another section does not
		// count.
		String sensoren = ini.substring(ini.indexOf("[SENSOREN]"));
		for (String sid : Bus.sids) {
			assertTrue(sensoren.contains("\n" + sid + "="));
		}

		t.messDatei_PDF();
		List<String> zeilen = Files.readAllLines(Paths.get(TemperaturCharts.datumToTemperaturMessDateiName(new Date())));
		String zeile = zeilen.get(zeilen.size() - 1);
		assertTrue(zeile, zeile.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d;KOLL_VL=81.25;KOLL_RL=.*;SP2_O=[0-9.]+;"));
		// once a minute only
		t.messDatei_PDF();
		assertEquals(zeilen.size(), Files.readAllLines(Paths.get(TemperaturCharts.datumToTemperaturMessDateiName(new Date()))).size());
	}

	@Test
	public void oneSensorIsReadAloneAndAFailedReadReportsFalse() throws Exception {
		Temperaturen t = Bus.start();
		double hzg = t.getTemperature(SENSORS.HZG_VL);
		// schreibe changes the bus file without rereading, so the new HZG_VL value stays unseen
		// while only SP_VL is read.
		Bus.schreibe(SENSORS.SP_VL, 63.5);
		Bus.schreibe(SENSORS.HZG_VL, hzg + 4);
		assertTrue(t.readOneTemperature(t.getTempSensorNo(SENSORS.SP_VL)));
		assertEquals(63.5, t.getTemperature(SENSORS.SP_VL), 0.0);
		assertEquals(hzg, t.getTemperature(SENSORS.HZG_VL), 0.0);

		// Reading number 99 must fail with false and a non-empty error string, and a full read
		// afterwards must still succeed.
		assertFalse(t.readOneTemperature(99));
		assertFalse(t.getErrorString().isEmpty());
		assertTrue(t.readTemperatures());
	}
}
