// Replaces the maker's library de.horatio.common (not available): HoraTime, as the project calls it.
package de.horatio.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class HoraTime {

	/** eine Sekunde in Millisekunden */
	public static final long C1SEKUNDE = 1000l;

	/** heutiges Datum yyyy-MM-dd */
	public static String DatumStempel() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** jetzige Uhrzeit HH:mm:ss */
	public static String ZeitStempel() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/** ID der Zeitzone des Benutzers */
	public static String getUsersTimeZone() {
		return TimeZone.getDefault().getID();
	}
}
