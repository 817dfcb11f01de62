/*
 * Reads one day's measurement file once, at construction, into a list of Messung objects with one
 * entry per line, then builds a chart series for one sensor from that list on each getSeries call,
 * so several series come from a single read.
 */
package QuateVan;

import de.horatio.common.HoraFile;

import java.util.ArrayList;

import org.jfree.data.xy.XYSeries;

import solar.ITempSensoren;

/**
 * ich lese eine Kompletttages-Temperaturdatei ein und
 * liefere daraus Datenreihen für Charts
 *
 */
public class TagesTemperaturen implements ITempSensoren
{
   ArrayList al = null;
         
   public TagesTemperaturen(String datei)
   {
      al = dateiToMessungen(datei);
   }
   
   /**
    * Messdatei zeilenweise in Messungen wandeln
    * @param datei
    */
   private ArrayList dateiToMessungen(String datei)
   {
      ArrayList arr = new ArrayList();
      
      HoraFile.FillDateiToArrayList(datei, arr);
      
      ArrayList result = new ArrayList();
      for(int i=0;i<arr.size();i++)
      {
         String zeile = (String) arr.get(i);
         Messung mess = null;
         try
         {
            mess = new Messung(zeile);
         } catch (NumberFormatException ex)
         {
            // Zeile mit unlesbarem Wert (z.B. abgeschnitten): getSeries überspringt sie
            ex.printStackTrace();
         }
         // The null is still added, so al keeps one entry per file line.
         result.add(mess);
      }
      return result;
   }
   
   public XYSeries getSeries(String name,ITempSensoren.SENSORS mst)
   {
      XYSeries result = new XYSeries(name);
      double wert=0.0;
      long   zeit=0;
      Messung mess=null;
      for(int i=0;i<al.size();i++)
      {
         mess = (Messung) al.get(i);
         if(mess!=null && mess.zeit!=null)
         {
            wert = mess.getSensorWert(mst.ordinal());
            zeit = mess.getZeit();
            // Zero is left out because a sensor slot that was missing from the line, or that held
            // 85.0, is never written in Messung and stays 0.0.
            if(wert!=0.0)
               result.add(zeit,wert);
         }
      }
      return result;
   }
}
