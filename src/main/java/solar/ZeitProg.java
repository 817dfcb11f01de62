/*
 * Decides whether the current clock time lies within a daily window given as two HH:mm strings.
 * Each string is parsed to a time on the format's base day, today's midnight is added to it, and
 * the same is done to the current time. The comparison is half-open: von counts as inside, bis
 * does not.
 */
package solar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZeitProg {
	/**
	 * 
	 @param sH
	 *              Zeitstring Format: HH:mm 20:00
	 */
	private static Date strToTime(String sH) {
		Date result = null;
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		try {
			result = format.parse(sH);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		return result;
	}

	private static String timeToStr(Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat();
		fmt.applyPattern("HH:mm");
		return fmt.format(date);
	}

	private static Date DatumNullUhr(Date zeitpunkt) {
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
		String heute = f.format(zeitpunkt);
		Date result = null;
		try {
			result = f.parse(heute);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Example: with "10:12" and "10:13", the result is true from 10:12:00 to 10:12:59. A window
	 * whose von lies after its bis, such as "22:00" to "06:00", never returns true. An unparsable
	 * bound makes strToTime return null, so getTime throws a NullPointerException.
	 */
	public static boolean isActiveTime(String von, String bis) {
		long v = strToTime(von).getTime();
		long b = strToTime(bis).getTime();
		Date dJetzt = new Date();
		long heute = DatumNullUhr(dJetzt).getTime();
		v = heute + v;
		b = heute + b;
		// Formatting to HH:mm and parsing back drops the seconds, so the current time lines up
		// with the parsed bounds.
		long jetzt = strToTime(timeToStr(dJetzt)).getTime();
		jetzt = heute + jetzt;
		if (v <= jetzt) {
			if (jetzt < b) {
				return true;
			}
		}
		return false;
	}

	public static void main(String[] args) {
		while (true) {
			if (isActiveTime("10:12", "10:13")) {
				boolean bHeize = true;
			}
		}
	}
}
