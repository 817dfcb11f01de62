/*
 * Holds the flow setpoints and heating time windows, read from solarparameter.ini (sections
 * sollwerte and zeiten) with the built-in values as defaults. getTempSollVL rereads the file
 * whenever its age changes, then returns heizTemp when the current time lies in any window and
 * sparTemp otherwise. The setters change the values in memory only, and the next reload after a
 * file change overwrites them.
 */
package solar;

import de.horatio.common.HoraFile;
import de.horatio.common.HoraIni;

public class SolarParams implements ISolarParams {

  private final String INIDATEI = "solarparameter.ini";
  private final String SECTION_SOLL = "sollwerte";
  private final String SECTION_ZEIT = "zeiten";

  /**
   * Start and end of each heating window; read from keys ZEIT00, ZEIT01, ZEIT10 and ZEIT11.
   */
  private String[][] zeiten = {
      {"05:00", "09:00"
      }, {"18:00", "22:00"
      }
  };

  // Temperaturen
  private int heizTemp = 38;
  private int sparTemp = 10;
  /**
   * Starts at 0 and is not set by the constructor, so the first getTempSollVL reads the file again
   * unless HoraFile.fileAge returns 0.
   */
  private long age = 0;


  public SolarParams() {
    readTimes();
    readSollTemps();
  }


  private void readSollTemps() {
    heizTemp = HoraIni.LeseIniInt(INIDATEI, SECTION_SOLL,
                                  "HeizTemperatur",
                                  heizTemp, true);
    sparTemp = HoraIni.LeseIniInt(INIDATEI, SECTION_SOLL,
                                  "SparTemperatur",
                                  sparTemp, true);
  }

  private void readTimes() {
    for (int i = 0; i < zeiten.length; i++) {
      for (int j = 0; j < zeiten[i].length; j++) {
        zeiten[i][j] = HoraIni.LeseIniString(INIDATEI, SECTION_ZEIT,
            "ZEIT" + i + "" + j,
            zeiten[i][j], true);
      }
    }
  }

  private boolean isZeitprogHeizen() {
    boolean result = false;
    System.out.println();
    for (int i = 0; i < zeiten.length; i++) {
      // Windows may overlap; one match is enough for heating.
      if (ZeitProg.isActiveTime(zeiten[i][0], zeiten[i][1])) {
        result = true;
      }
    }
    if (result)
      System.out.println("Zeitprogramm: HEIZEN");
    else
      System.out.println("Zeitprogramm: SPAREN");
    return result;
  }

  /**
   * Liefert den Solltemperaturwert fuer Zulauf Speicher
   * je nach Spar- oder Heizbetrieb.
   * @return int
   */
  public int getTempSollVL() {
    neuEinlesen();
    if (isZeitprogHeizen()) {
      return heizTemp;
    }
    return sparTemp;
  }

  public boolean isHeizen(){
    return isZeitprogHeizen();
  }

  public void setTempHeizen(int temp){
    heizTemp=temp;
  }

  public void setTempSparen(int temp){
    sparTemp=temp;
  }




  /**
   * Liest die Inidatei neu ein, wenn sich ihr Alter geaendert hat.
   */
  private void neuEinlesen() {
    long neu = HoraFile.fileAge(INIDATEI);
    if (age == neu) return;
    readTimes();
    readSollTemps();
    age = neu;
    System.out.println("Datei wurde neu eingelesen: "+INIDATEI);
  }

}
