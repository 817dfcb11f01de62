/*
 * Calls the four controller methods of SolarAnlage by reflection after setting sensor values on
 * the simulated bus with Bus.setze, then checks the outputs on the shared RelaisControl. Bus keeps
 * the Temperaturen instance, the sensor values and the relay object between tests. The warm water
 * test moves the JVM's default time zone to fake the hour of day and puts the old zone back
 * afterwards.
 */
package solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

import solar.IRelais.DAs;
import solar.ITempSensoren.SENSORS;

/** The four controllers of SolarAnlage, each on the stand-in bus and the shared RelaisControl. */
public class SolarAnlageTest {

	/**
	 * Invokes each declared method with this name as a static call; setAccessible allows
	 * non-public methods, and a same-named method whose parameters do not fit args would throw
	 * IllegalArgumentException.
	 */
	static void regler(String name, Object... args) throws Exception {
		for (Method m : SolarAnlage.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(null, args);
			}
		}
	}

	@Test
	public void ladeRegler() throws Exception {
		Temperaturen t = Bus.start();
		RelaisControl rc = Bus.relais();
		Bus.setze(SENSORS.SP1_M, 50.0); // soll 55
		Bus.setze(SENSORS.KOLL_VL, 58.0);
		regler("ladeRegler", t, rc);
		assertTrue(rc.getDA(DAs.L_HOT));
		assertFalse(rc.getDA(DAs.L_COLD));

		// SP_VL is only 0.5 above the set point of 55, which leaves both relays off.
		Bus.setze(SENSORS.KOLL_VL, 80.0);
		Bus.setze(SENSORS.SP_VL, 55.5);
		regler("ladeRegler", t, rc);
		assertFalse(rc.getDA(DAs.L_HOT));
		assertFalse(rc.getDA(DAs.L_COLD));

		// 200 ms a degree off the set point, either way
		Bus.setze(SENSORS.SP_VL, 52.3);
		long vorher = System.currentTimeMillis();
		regler("ladeRegler", t, rc);
		assertTrue(rc.getDA(DAs.L_HOT));
		// 55 minus 52.3 is 2.7 degrees, times 200 ms gives 540 ms; offTime is compared with the
		// time read just before the call, with 20 ms slack.
		assertEquals(540, DAs.L_HOT.offTime - vorher, 20);
		Bus.setze(SENSORS.SP_VL, 57.7);
		vorher = System.currentTimeMillis();
		regler("ladeRegler", t, rc);
		assertTrue(rc.getDA(DAs.L_COLD));
		assertFalse(rc.getDA(DAs.L_HOT));
		// 57.7 is again 2.7 degrees off, now too warm, so L_COLD gets the same 540 ms.
		assertEquals(540, DAs.L_COLD.offTime - vorher, 20);

		Bus.setze(SENSORS.KOLL_VL, 0.0);
		regler("ladeRegler", t, rc);
		assertTrue(rc.getDA(DAs.L_COLD));
		assertFalse(rc.getDA(DAs.L_HOT));
	}

	@Test
	public void solarHeizungsRegler() throws Exception {
		Temperaturen t = Bus.start();
		RelaisControl rc = Bus.relais();
		Bus.setze(SENSORS.HZG_RL, 30.0);
		Bus.setze(SENSORS.HZG_MI, 33.0);
		Bus.setze(SENSORS.SP1_O, 32.0);
		regler("solarHeizungsRegler", 38.0, t, rc);
		assertFalse(rc.getDA(DAs.R_HOT));
		// once empty, the storage must be 6 above the return again
		Bus.setze(SENSORS.SP1_O, 35.0);
		regler("solarHeizungsRegler", 38.0, t, rc);
		assertFalse(rc.getDA(DAs.R_HOT));
		// SP1_O at 40 is 10 above the return of 30, past the 6 needed, so R_HOT switches on.
		Bus.setze(SENSORS.SP1_O, 40.0);
		regler("solarHeizungsRegler", 38.0, t, rc);
		assertTrue(rc.getDA(DAs.R_HOT));
		// With 10.0 as first argument, below the measured heating temperatures, R_HOT goes off.
		regler("solarHeizungsRegler", 10.0, t, rc);
		assertFalse(rc.getDA(DAs.R_HOT));
	}

	@Test
	public void fernWaermeRegler() throws Exception {
		Temperaturen t = Bus.start();
		RelaisControl rc = Bus.relais();
		Bus.setze(SENSORS.HZG_VL, 30.0);
		Bus.setze(SENSORS.SP1_O, 30.0);
		// Both mixer relays start off so the loop's assertions see only the summing.
		rc.setDA(DAs.H_HOT, false);
		rc.setDA(DAs.H_COLD, false);
		// 1 degree too cold gives -50 a cycle, switched once 200 have summed up
		for (int i = 0; i < 3; i++) {
			regler("fernWaermeRegler", 31.0, t, rc);
			assertFalse(rc.getDA(DAs.H_HOT));
			assertFalse(rc.getDA(DAs.H_COLD));
		}
		long vorher = System.currentTimeMillis();
		// The fourth call brings the sum to 4 × -50 = -200, so H_HOT switches on for 200 ms.
		regler("fernWaermeRegler", 31.0, t, rc);
		assertTrue(rc.getDA(DAs.H_HOT));
		assertEquals(200, DAs.H_HOT.offTime - vorher, 20);

		Bus.setze(SENSORS.SP1_O, 40.0);
		regler("fernWaermeRegler", 38.0, t, rc);
		assertTrue(rc.getDA(DAs.H_COLD));
		assertFalse(rc.getDA(DAs.H_HOT));
	}

	/** sets the default time zone so that the local hour is stunde */
	static void ortszeit(int stunde) {
		int h = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// o is the hours from the current UTC hour to stunde, kept in 0..23; values above 12
		// become negative so the zone stays in GMT-11..GMT+12. Example: UTC hour 20 and stunde 2
		// give ((2 - 20) % 24 + 24) % 24 = 6, so GMT+6 and local hour 2.
		int o = ((stunde - h) % 24 + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", o > 12 ? o - 24 : o)));
	}

	@Test
	public void warmWasserRegler() throws Exception {
		Temperaturen t = Bus.start();
		RelaisControl rc = Bus.relais();
		// ortszeit changes the default zone for the whole JVM, so the previous one is kept for the
		// finally block.
		TimeZone zone = TimeZone.getDefault();
		try {
			ortszeit(12);
			Bus.setze(SENSORS.WW_Speicher, 45.0);
			Bus.setze(SENSORS.SP1_O, 66.0);
			regler("warmWasserRegler", t, rc);
			assertTrue(rc.getDA(DAs.WW_SOLAR));
			assertFalse(rc.getDA(DAs.WW_STADT));
			// storage not 2 above the hot water: district heat only below 35
			Bus.setze(SENSORS.SP1_O, 46.0);
			regler("warmWasserRegler", t, rc);
			assertFalse(rc.getDA(DAs.WW_SOLAR));
			assertFalse(rc.getDA(DAs.WW_STADT));
			Bus.setze(SENSORS.WW_Speicher, 30.0);
			Bus.setze(SENSORS.SP1_O, 31.0);
			regler("warmWasserRegler", t, rc);
			assertFalse(rc.getDA(DAs.WW_SOLAR));
			assertTrue(rc.getDA(DAs.WW_STADT));

			// At 2 at night both hot water relays stay off, although the hot water at 30 would get
			// district heat at noon.
			ortszeit(2);
			regler("warmWasserRegler", t, rc);
			assertFalse(rc.getDA(DAs.WW_SOLAR));
			assertFalse(rc.getDA(DAs.WW_STADT));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
