// Replaces the maker's library de.horatio.common (not available): HoraString, as the project calls it.
package de.horatio.common;

public class HoraString {

	/** fuellt s vorne mit Nullen auf laenge Zeichen auf */
	public static String fVornullen(String s, int laenge) {
		StringBuffer result = new StringBuffer(s);
		while (result.length() < laenge) {
			result.insert(0, '0');
		}
		return result.toString();
	}
}
