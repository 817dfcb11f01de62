package QuateVan;

import de.horatio.common.HoraTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import solar.ITempSensoren;

/**
 * Klasse wandelt Dateizeile des Temperaturscript in Objekt, das die
 * Temperaturwerte auf Anfrage liefert.
 *
 */
public class Messung implements ITempSensoren
{
   Date zeit=null;
   /**
    * Indexed by SENSORS ordinal. Sensors absent from the line keep 0.0, which TagesTemperaturen
    * treats as "no value".
    */
   double[] temperaturen = new double[15];
   
   /**
    * Konstruktor Messung
    * @param zeile
    */
   public Messung(String zeile)
   {
      // Line format: first token is the time, each later token is "NAME=value", all separated by
      // ';'.
      StringTokenizer st = new StringTokenizer(zeile,";");

      boolean first=true;
      
      while(st.hasMoreTokens())
      {
         String token = st.nextToken();
         if(first)
         {
            first=false;
            zeit = getZeit(token);
         }
         else
         {
            int k = token.indexOf('=');
            // Tokens without '=' and names that match no enum constant are skipped.
            if(k>-1)
            {
               String sensor = token.substring(0,k);
               String wert = token.substring(k+1);
               int m = toIndex(sensor);
               if(m>-1)
               {
                  // A value that is not a number throws NumberFormatException out of the
                  // constructor; TagesTemperaturen then skips the line.
                  double dWert = Double.parseDouble(wert);
                  // Readings of exactly 85.0 are discarded, so the slot keeps 0.0.
                  if(dWert!=85.0)
                  {
                     temperaturen[m] = dWert;
                  }
               }
            }
         }
      }
   }
   
   /**
    * Zeitstempel erzeugen
    * @param meineZeit
    * @return
    */
   private Date getZeit(String meineZeit)
   {
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'_'HH'.'mm");
      df.setTimeZone(TimeZone.getTimeZone(HoraTime.getUsersTimeZone()));

      Date result=null;
      
      try
      {
         // On a parse failure zeit stays null, and TagesTemperaturen.getSeries skips the line.
         result = df.parse(meineZeit);
      } catch (ParseException ex)
      {
         ex.printStackTrace();
      }
      
      return result;
   }
   
   /**
    * Name in Index wandeln
    * @param sensor
    * @return
    */
   private int toIndex(String sensor)
   {
      for(int i=0;i<ITempSensoren.SENSORS.values().length;i++)
      {
         // Matches the enum constant name exactly, including case.
         if(ITempSensoren.SENSORS.values()[i].toString().equals(sensor))
         {
            return i;
         }
      }
      return -1;
   }
   
   /**
    * Sensor-Wert als double liefern
    * @param iSensor
    * @return
    */
   public double getSensorWert(int iSensor)
   {
      return temperaturen[iSensor];
   }
   
   /**
    * Zeit als Wert für X-Achse des Charts (Millisekunden ab Tagesbeginn, minus eine Stunde)
    * @return
    */
   long getZeit()
   {
      Calendar c = new GregorianCalendar(TimeZone.getTimeZone(HoraTime.getUsersTimeZone()));
      c.setTime(zeit);
      // Uses only the time of day; the date part is dropped. Example: 13:30 gives 810 minutes,
      // 48,600,000 ms, minus 3,600,000 = 45,000,000.
      long result = c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE);
      result = result * 60000;
      result -= 3600000;
      return result;
   }
}
