// Replaces the maker's library de.horatio.common (not available): HoraIni, as the project calls it.
// Ini files hold [Section] lines, each followed by its key=value lines.
package de.horatio.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class HoraIni {

	/**
	 * liefert den Wert von key in section, sonst vorgabe; mit schreiben wird ein fehlender
	 * Schluessel mit vorgabe in die Datei geschrieben
	 */
	public static String LeseIniString(String datei, String section, String key, String vorgabe,
			boolean schreiben) {
		ArrayList zeilen = lesen(new File(datei));
		int i = keyZeile(zeilen, sectionStart(zeilen, section), key);
		if (i > -1) {
			String zeile = (String) zeilen.get(i);
			return zeile.substring(zeile.indexOf('=') + 1).trim();
		}
		if (schreiben) {
			SchreibeIniString(new File(datei), section, key, vorgabe);
		}
		return vorgabe;
	}

	public static int LeseIniInt(String datei, String section, String key, int vorgabe,
			boolean schreiben) {
		return Integer.parseInt(LeseIniString(datei, section, key, "" + vorgabe, schreiben));
	}

	/** setzt key in section auf wert, der Rest der Datei bleibt */
	public static void SchreibeIniString(File datei, String section, String key, String wert) {
		ArrayList zeilen = lesen(datei);
		int start = sectionStart(zeilen, section);
		if (start == -1) {
			zeilen.add("[" + section + "]");
			start = zeilen.size() - 1;
		}
		int pos = keyZeile(zeilen, start, key);
		if (pos > -1) {
			zeilen.remove(pos);
		} else {
			pos = sectionEnde(zeilen, start);
		}
		zeilen.add(pos, key + "=" + wert);
		schreiben(datei, zeilen);
	}

	/** entfernt section mit allen Schluesseln */
	public static void LoescheAusIni(File datei, String section) {
		ArrayList zeilen = lesen(datei);
		int start = sectionStart(zeilen, section);
		if (start == -1) {
			return;
		}
		int ende = sectionEnde(zeilen, start);
		for (int i = ende - 1; i >= start; i--) {
			zeilen.remove(i);
		}
		schreiben(datei, zeilen);
	}

	private static ArrayList lesen(File datei) {
		ArrayList zeilen = new ArrayList();
		if (datei.exists()) {
			HoraFile.FillDateiToArrayList(datei.getPath(), zeilen);
		}
		return zeilen;
	}

	private static void schreiben(File datei, ArrayList zeilen) {
		try {
			FileWriter w = new FileWriter(datei);
			try {
				for (int i = 0; i < zeilen.size(); i++) {
					w.write(zeilen.get(i) + "\n");
				}
			} finally {
				w.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static int sectionStart(ArrayList zeilen, String section) {
		for (int i = 0; i < zeilen.size(); i++) {
			if (((String) zeilen.get(i)).trim().equals("[" + section + "]")) {
				return i;
			}
		}
		return -1;
	}

	/** Index der Zeile key=... in der Section ab start, sonst -1 */
	private static int keyZeile(ArrayList zeilen, int start, String key) {
		if (start == -1) {
			return -1;
		}
		int ende = sectionEnde(zeilen, start);
		for (int i = start + 1; i < ende; i++) {
			String zeile = (String) zeilen.get(i);
			int k = zeile.indexOf('=');
			if (k > -1 && zeile.substring(0, k).trim().equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/** Index der naechsten Section-Zeile nach start, sonst Zeilenzahl */
	private static int sectionEnde(ArrayList zeilen, int start) {
		for (int i = start + 1; i < zeilen.size(); i++) {
			if (((String) zeilen.get(i)).trim().startsWith("[")) {
				return i;
			}
		}
		return zeilen.size();
	}
}
