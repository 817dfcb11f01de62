package solar;

import QuateVan.TemperaturCharts;

import de.horatio.common.HoraFile;
import de.horatio.common.HoraIni;
import de.horatio.common.HoraTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 *  verwaltet die dem System bekannten Temperatur Sensoren.
 *  Die Klasse greift in files auf der Festplatte.
 *  >>> Temperatur-Daten werden auf ZEITSTEMPEL_temp.txt protokolliert
 *  >>> die Daten kennzeichnen die Sensoren mittels SID des Sensors
 *                       ( SID="#";TEMP=fffff; )
 *  >>> Die SIDs werden der Klasse vorher zur verfuegung gestellt,
 *      dann sind Suchen nach Temperaturen schnell ...
 */
public class Temperaturen implements ITempSensoren{
  /**
   * Shared by all instances; readTemperatures and readOneTemperature log every line DigiTemp
   * writes to stderr here.
   */
  private static Logger logger =   Logger.getLogger(Temperaturen.class);
  //6. Die Programme und Parameter
  static final String DIGITEMP = "/home/solaruser/digitemp-3.5.0/digitemp_DS9097U";
  static final String COM = " -s/dev/ttyS0";
  static final String INIT = " -i" ;
  static final String ASKTEMP = " -r750 -q -a";
  static final String ASK_ONE_TEMP = " -r750 -q -t " ;
  // %.2C gerundet(xx.xx), %s index, %R SERIEN-NR
  static final String FORMAT =    " -oTIME%Y-%m-%d_%H:%M:%S;"
                                  +"SID%R;"
                                  +"NUMBER%s;"
                                  +"TEMP%.2C;"  ;

  static final String INIFILE = "temperatureSensors.ini";

  /**
   * Static, so it holds across calls. protocol() compares it against the minute stamp, which
   * allows at most one protocol line per minute.
   */
  static String lastProtocolTime = ""; //datum_zeit nach letztem protocol lauf

  private static Temperaturen instance = null;
  // letzter temperaturenString bei readTemperaturen() ermittelte temperaturen-liste
  String xtemperaturenString = null;
  // letzter errorString bei readTemperaturen() ermittelte error-liste
  String  errorString = null;

  /**
   * Sized to the number of SENSORS values. This class only allocates it.
   */
  static String []  sids = new String[ITempSensoren.SENSORS.values().length];
  //    <SID, TempSensorData>
  HashMap hSIDs = new HashMap();

/**
 * schreibt im Initialisieren alle gefundenen Sensoren mit ihrer SID und dem Zeitstempel in die ini_file
 * @param temperaturenString Ausgabe der Sensor-Initialisierung von DigiTemp
 */
  private void writeAllSensors(String temperaturenString) {
    // DigiTemp output is split into lines. Only lines that contain "Temperature Sensor" and " :"
    // are used, and the text before " :" is taken as the SID.
    StringTokenizer tok = new StringTokenizer(temperaturenString, "\n");
    String zeile  = null;
    String sid    = null;
    int i         = 0;
    String SECTION = "SENSOREN";
    File f = new File(Temperaturen.INIFILE);

    // The section is cleared first, so a sensor missing from this scan no longer appears in the
    // ini file.
    HoraIni.LoescheAusIni(f, SECTION);
    while ( tok.hasMoreTokens() ) {
      zeile = (String)tok.nextToken();
      if( -1 == zeile.indexOf("Temperature Sensor") )
        continue;
      i = zeile.indexOf(" :");
      if ( i== -1 )
        continue;
      sid = zeile.substring(0, i);
      // The value is a date and time stamp of the scan, not a measurement.
      HoraIni.SchreibeIniString(f, SECTION, sid, HoraTime.DatumStempel() + " " + HoraTime.ZeitStempel());
    }
  }
  /**
   *  setzt die in der INIFILE definierten SIDs in SensorData
   *  Notwendiger Debug : Welche SensoRosette hat welchen SensoEintrag ...
   *  Das bedeutet, dass man sich die Reihenfolge( SID-Nummer ) markiert
   *  oder besser, man setzt den String in der inifile ein
   */
  void loadSIDs() {
    // Reads section "SID", keyed by the enum name. A missing key gives "", and getTemperature then
    // finds no data for that sensor.
    for( int i = 0; i < ITempSensoren.SENSORS.values().length; i++ ) {
      int x = ITempSensoren.SENSORS.values().length;
      ITempSensoren.SENSORS.values()[i].SID =
          HoraIni.LeseIniString(Temperaturen.INIFILE, "SID" , ITempSensoren.SENSORS.values()[i].toString() , "", true);
    }
  }

   /** datestempel im format yyyy-MM-dd in der Zeitzone des Benutzers*/
   private String tagStempel(){
       SimpleDateFormat fmt = new SimpleDateFormat();
       fmt.applyPattern("yyyy-MM-dd");
       // Uses the user's time zone, so the file switches to the next day at local midnight.
       fmt.setTimeZone(TimeZone.getTimeZone(HoraTime.getUsersTimeZone()));

       return fmt.format( new Date() );
   }
   /** zeitstempel im format yyyy-MM-dd_HH.mm in der Zeitzone des Benutzers*/
   private String zeitStempel(){
       SimpleDateFormat fmt = new SimpleDateFormat();
       // Minute resolution. Two calls within the same minute give the same stamp.
       fmt.applyPattern("yyyy-MM-dd_HH.mm");
       fmt.setTimeZone(TimeZone.getTimeZone(HoraTime.getUsersTimeZone()));

       return fmt.format( new Date() );
   }

   /**
    * messdatei-zeile im folgenden format
    * <br>
    * yyyy-MM-dd_HH.mm;SENSOR=temperatur;SENSOR=temperatur;...
    */
   private boolean protocol(){
     final String ZEITSTEMPEL = "ZEITSTEMPEL";
     final String DATEI = ZEITSTEMPEL + "_temp.txt";

     //Notwendige Parameter: Datum-Zeit, Sensor und Temperatur
       String zeitDat =  zeitStempel();

      // wenn jetzt gleich letzt wirds überflüssig

       if( zeitDat.equals(lastProtocolTime) ) 
         return false;
       // Set before the line is written, so this minute is skipped even if the later steps fail.
       lastProtocolTime = zeitDat;



     String zeile = zeitDat + ";" ;
     for(int i = 0; i < ITempSensoren.SENSORS.values().length; i++ )
   {
         // Each entry is NAME=value. A sensor with no data is written as 0.0.
         String sH = ITempSensoren.SENSORS.values()[i].toString() +
                    "=" +
                    getTemperature(ITempSensoren.SENSORS.values()[i]) +

                     ";" ;

         zeile += sH;
   }
   // For example, on day 2024-05-01 the file name is 2024-05-01_temp.txt. It is resolved against
   // the working directory and appended to.
   String datei = DATEI.replaceFirst(ZEITSTEMPEL, tagStempel() );

   HoraFile.fileAppend(datei, zeile);
   return true;
   }
  /**
   * liefert die Temperatur des gewünschten Sensors
   * @param mst
   * @return Temperatur, 0.0 wenn keine Daten zum Sensor vorliegen
   */
  public double getTemperature(ITempSensoren.SENSORS mst) {
    String  sid;
    TempSensorData tsd = null;
    // Locks the same monitor as the read methods, so a value is never taken while a read is
    // updating hSIDs.
    synchronized(this) {
      //evtl. TemperaturMessung lauft ....
      sid  = mst.SID;
      tsd  = (TempSensorData)hSIDs.get(sid);
      if ( tsd == null ) {
        //sensor nicht definiert
        //oder sensor hat ein Tickel
        return 0.0;
      }
      double wert = tsd.getWert();
      return wert;
    }
  }
  public static Temperaturen getInstance() throws IOException{
    String s = null;
        // Not synchronized. The first call runs the DigiTemp init and waits one second.
        if (instance == null) 
            instance = new Temperaturen();
    return instance;
    }
/**
 *     -oTIME%Y-%m-%d_%H:%M:%S;SID%R;NUMBER%s;TEMP%.2C;
 * @param zeile in form der ausgabe eines programm param eines abrufs DigiTemp
 * @param kenn TEMP
 * @return Wert des Parameters bis zum nächsten ';', null wenn kenn fehlt
 */
  private String getParam(String zeile, String kenn) {
    String result = null;
    int i, j;
    // Takes the first occurrence of kenn anywhere in the line. For example,
    // "SID10AB;NUMBER2;TEMP21.50;" with "TEMP" gives "21.50", and with "NUMBER" gives "2".
    i = zeile.indexOf(kenn);
    if( -1 == i )
      return result;
    j = zeile.indexOf(";", i);
    // The last field may lack a trailing ';'. In that case it runs to the end of the line.
    if( -1 == j )
      j =  zeile.length();
    String feld = zeile.substring(i, j);
    i = kenn.length();
    result =  feld.substring(i);
    return result;
  }
  /**
   * Wandelt den Inhalt des kompletten String des eines Durchganges der abfrage in
   * entsprechende Eintraege in der HashMap um
   * @param temperaturenString
   */
  private void werteToHash(String temperaturenString){
    StringTokenizer tok = new StringTokenizer(temperaturenString, "\n");
    String zeile    = null;
    String sid      = null;
    String sTemp    = null;
    // Values from the previous line are overwritten on each pass, so nothing carries over between
    // lines.
    Double temp     = 0.0;
    String sNo    = null;
    int no          = 0;
    TempSensorData tsd = null;
    while( tok.hasMoreTokens() ) {
      zeile = (String)tok.nextToken();
      // A line without "SID" gives null, and its data is stored under the null key.
      sid   = getParam(zeile, "SID" );
      sTemp =  getParam(zeile, "TEMP" );
      try {
        temp = Double.parseDouble(sTemp);
      } catch( Exception  e) {
        // Unparsable or missing TEMP is stored as -1.11. That value is distinct from the 0.0 that
        // getTemperature returns for an unknown sensor.
        temp = -1.11;
      }
      sNo =  getParam(zeile, "NUMBER" );
      try {
        no = Integer.parseInt(sNo);
      } catch( Exception  e) {
        // An unparsable NUMBER becomes -1.
        no = -1;
      }
      tsd = (TempSensorData)hSIDs.get(sid);
      if( null == tsd ) {
        // The first time a SID is seen it gets a new entry. Existing entries are updated in place,
        // never removed.
        tsd = new TempSensorData(); 
        hSIDs.put(sid, tsd);        
      }
      tsd.setNo(no);
      tsd.setTemp(temp);
    }
  }

  private Temperaturen() throws IOException
  {
    // The sensor list must be written before loadSIDs reads the ini file.
    newSensorListe();
    loadSIDs();
        
    try {
         // Pauses one second after the DigiTemp init before the first reading.
         Thread.sleep(1000);
    } catch(InterruptedException ex) {
         ex.printStackTrace();
    }
  }

  /**
   *  Schreibt aktuelle Liste der Sensoren in eine ini File
   *  Erforderliche Parameter zum zugriff auf einen SensorParameter:
   *  SectionName= Wert im ASCII-Format, von der Seite DigiTemp
   *  SchlüsselWort: Freier Datentyp, wird im Programm als parameter übergeben
   *  Freier Datentyp: String
   */
  private void newSensorListe() throws IOException{
    Runtime rt = Runtime.getRuntime();
    Process p = rt.exec(DIGITEMP + INIT +COM);
    try {
      BufferedReader inError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
      try{
        String s;
        String errorString = "";
        // Reads stderr to the end before stdout. Both are collected in full before the process is
        // destroyed.
        while ( (s = inError.readLine()) != null)
          errorString += s + "\n";
        System.out.println(errorString);
        String temperaturenString = "";
        BufferedReader inResult = new BufferedReader(new InputStreamReader(p.getInputStream()));
        try {
          String s1;
          while ( (s1 = inResult.readLine()) != null)
            temperaturenString += s1 + "\n";
          System.out.println(temperaturenString);
          // The ini file is only rewritten once stdout has been read to the end.
          writeAllSensors(temperaturenString);
        } finally {
            inResult.close();
        }
      } finally {
        inError.close();
      }
    } finally{
      p.destroy();
    }
  }

  /**
   * Liest alle Sensoren und übernimmt die Werte in die HashMap
   * SID := id des sensors
   * TEMP := temperatur in ° grad celsius
   * NUMBER := Sequent Number
   * @return true, wenn keine Fehlermeldungen anfielen
   * @throws java.io.IOException
   */
  public boolean readTemperatures() throws IOException{
    synchronized(this) {
      boolean result = false;
      String temperaturenString = "";
      Runtime rt = Runtime.getRuntime();
      // FORMAT makes each output line carry TIME, SID, NUMBER and TEMP fields separated by ';',
      // which getParam then splits apart.
      Process p = rt.exec(DIGITEMP + ASKTEMP + FORMAT + COM);
      try {
        BufferedReader inError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        try{
          String s;
         // Reset on each call, so getErrorString reports only the last read.
         errorString = "";
          while ((s = inError.readLine()) != null){
            errorString += s + "\n";
             logger.error(s);
          }
          BufferedReader inResult = new BufferedReader(new InputStreamReader(p.getInputStream()));
          try {
            String s1;
            while ( (s1 = inResult.readLine()) != null) 
               temperaturenString += s1 + "\n";
           } finally {
              inResult.close();
           }
        } finally {
          inError.close();
        }
      } finally{
        p.destroy();
      }
      //TemperaturenString enthält im Erfolgsfall die gemessenen TemperaturImormationen
      //>>> die Liste in HashMap überführen
      xtemperaturenString = temperaturenString;
      werteToHash(temperaturenString);
      return (errorString == "");
    }
  }
  
  public void messDatei_PDF() {
    // Runs at most once per minute. The PDF is only regenerated when a new protocol line was
    // written.
    if( protocol() ) {    
      Date date = new Date();
     
      String messdatei = "/root/Solar/" + TemperaturCharts.datumToTemperaturMessDateiName(date);
      System.out.println( messdatei );
         
      TemperaturCharts.TemperaturenPdf(messdatei, "TagesTemperaturen.pdf");
    }
  }
  
  public boolean readOneTemperature(int no) throws IOException{
    synchronized(this) {
      boolean result = false;
      String temperaturenString = "";
      Runtime rt = Runtime.getRuntime();
      // no is passed to DigiTemp as the sensor number, as stored from NUMBER. It may be -1 when
      // the sensor has no data.
      Process p = rt.exec(DIGITEMP + ASK_ONE_TEMP + no + FORMAT  + COM);
      try{
        BufferedReader inError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        try{
          String s;
          errorString = "";
          while ((s = inError.readLine()) != null){
            errorString += s + "\n";
            logger.error(s);
          }
          BufferedReader inResult = new BufferedReader(new InputStreamReader(p.getInputStream()));
          try {
            String s1;
            while ( (s1 = inResult.readLine()) != null) 
               temperaturenString += s1 + "\n";
           } finally {
              inResult.close();
           }
        } finally {
          inError.close();
        }
      } finally{
        p.destroy();
      }
      //TemperaturenString enthält im Erfolgsfall die gemessenen TemperaturImormationen
      //>>> die Liste in HashMap überführen
      werteToHash(temperaturenString);
      return (errorString == "");
    }
  }

  public String getTempString()  throws IOException{
         return xtemperaturenString;
  }

  public static void main(String[] args) {
    try{
      System.out.println(".");
       int x = 1; 
       // The loop never ends. Each pass starts a full DigiTemp read.
       while( 1 == x) {
         getInstance().readTemperatures();         
         System.out.println( getInstance().getErrorString() );
       }

      System.out.println("..");
    }
    catch(Exception  ex){
      ex.printStackTrace();
    }
  }
  /** Liefert errorString von readTemperatures() */
  public String getErrorString()
  {
    return errorString;
  }

  /** String zur Anzeige aller relevanten temperaturen
   *  nicht Synchron mit tatsächlicher temperatur*/
  public String getTemperaturTableau()
  {
    String result = "";
    result += "\n";
    result +=
                ITempSensoren.SENSORS.KOLL_VL +"\t"+ getTemperature(ITempSensoren.SENSORS.KOLL_VL) + "\t\t"+
                ITempSensoren.SENSORS.KOLL_RL +"\t"+ getTemperature(ITempSensoren.SENSORS.KOLL_RL) + "\n"+

                ITempSensoren.SENSORS.SP_VL +"\t"+ getTemperature(ITempSensoren.SENSORS.SP_VL) + "\t\t"+
                ITempSensoren.SENSORS.SP_RL +"\t"+ getTemperature(ITempSensoren.SENSORS.SP_RL) + "\n"   ;


     result += ITempSensoren.SENSORS.SP1_O +"\t"+ getTemperature(ITempSensoren.SENSORS.SP1_O) + "\t\t"+
               ITempSensoren.SENSORS.SP1_M +"\t"+ getTemperature(ITempSensoren.SENSORS.SP1_M) + "\t\t"+
               ITempSensoren.SENSORS.SP1_U +"\t"+ getTemperature(ITempSensoren.SENSORS.SP1_U) + "\n";
    result += ITempSensoren.SENSORS.HZG_VL +"\t"+ getTemperature(ITempSensoren.SENSORS.HZG_VL) + "\t\t"+
               ITempSensoren.SENSORS.HZG_MI +"\t"+ getTemperature(ITempSensoren.SENSORS.HZG_MI) + "\t\t"+
               ITempSensoren.SENSORS.HZG_RL +"\t"+ getTemperature(ITempSensoren.SENSORS.HZG_RL) + "\n";


     result += ITempSensoren.SENSORS.WW_Speicher +"\t"+ getTemperature(ITempSensoren.SENSORS.WW_Speicher)+ "\n"+


     ITempSensoren.SENSORS.FERN_RL +"\t"+ getTemperature(ITempSensoren.SENSORS.FERN_RL) + "\n" ;
     result += ITempSensoren.SENSORS.AUSSEN +"\t"+ getTemperature(ITempSensoren.SENSORS.AUSSEN)+ "\n" ;
     result += ITempSensoren.SENSORS.SP2_O +"\t"+ getTemperature(ITempSensoren.SENSORS.SP2_O)+ "\n" ;

     return result;
   }

  /**
   * Returns the position in SENSORS.values(), or -1 when no enum name matches exactly.
   */
  public static int sensorToIdx(String sSensor) {
    for(int i = 0; i <  ITempSensoren.SENSORS.values().length; i++)
    {
    if( ITempSensoren.SENSORS.values()[i].toString().equals(sSensor) )
      return i;
   }
   return -1;
  }
  /** Sensorname -> Index in ITempSensoren.SENSORS.values() */
  public static HashMap sensorIndexMap() {
    HashMap result = new HashMap();
    for( int i = 0; i < ITempSensoren.SENSORS.values().length; i++ ) {
        // Same mapping as sensorToIdx, built once for repeated lookups.
        result.put(ITempSensoren.SENSORS.values()[i].toString(), new Integer(i));
    }
   return result;
  }
  public int getTempSensorNo( ITempSensoren.SENSORS mst ) {
    String  sid;
    TempSensorData tsd = null;
    synchronized(this) {
      sid  = mst.SID;
      tsd  = (TempSensorData)hSIDs.get(sid);
      if ( tsd == null ) {
        // -1 means no reading has yet been stored for this sensor's SID.
        return -1;
      }
      return tsd.getNo();
    }
  }
/**
 * Ermittelt den Sensor, der am längsten nicht gelesen wurde und
 * liest diesen einen Sensor neu ein
 */
  void refreshTemperatures() throws IOException {
    int idx = -1;
    // Starting from now means only timestamps at or before now count. The one with the smallest
    // timestamp wins.
    long min = System.currentTimeMillis();
    for( int i = 0; i < ITempSensoren.SENSORS.values().length; i++ ) {
      ITempSensoren.SENSORS mst = ITempSensoren.SENSORS.values()[i];
      TempSensorData tds = (TempSensorData)hSIDs.get(mst.SID);
      if( null == tds )
       continue;
      if( min < tds.getTimestamp() )
        continue;
      min = tds.getTimestamp();
      idx = i;
    }
    // Noch kein Sensor gelesen, also keine Nummer bekannt: alle Sensoren lesen
    if( -1 == idx ) {
      readTemperatures();
      return;
    }
    int no = getTempSensorNo(ITempSensoren.SENSORS.values()[idx]);
    // One DigiTemp call for a single sensor instead of the full bus.
    readOneTemperature(no);
  }
}
