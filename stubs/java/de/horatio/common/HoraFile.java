// Replaces the maker's library de.horatio.common (not available): HoraFile, as the project calls it.
package de.horatio.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class HoraFile {

	/** haengt zeile mit Zeilenumbruch an datei an, legt die Datei bei Bedarf an */
	public static void fileAppend(String datei, String zeile) {
		try {
			FileWriter w = new FileWriter(datei, true);
			try {
				w.write(zeile + "\n");
			} finally {
				w.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Zeitpunkt der letzten Aenderung in ms, 0 wenn die Datei fehlt */
	public static long fileAge(String datei) {
		return new File(datei).lastModified();
	}

	/** fuegt jede Zeile der Datei an liste an */
	public static void FillDateiToArrayList(String datei, ArrayList liste) {
		try {
			BufferedReader r = new BufferedReader(new FileReader(datei));
			try {
				String zeile;
				while ((zeile = r.readLine()) != null) {
					liste.add(zeile);
				}
			} finally {
				r.close();
			}
		} catch (IOException e) {
			System.out.println("Datei nicht lesbar: " + datei + " (" + e.getMessage() + ")");
		}
	}
}
