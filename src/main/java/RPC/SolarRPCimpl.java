/*
 * Serves ISolarRPC by forwarding readings to the Temperaturen singleton, heating parameters to sp,
 * and the relay row and its timestamp to rc. Both are static, shared by all instances, and must be
 * set through their setters before a call that uses them.
 */
package RPC;

import java.io.IOException;

import solar.IRelaisControl;
import solar.ISolarParams;
import solar.ITempSensoren;
import solar.Temperaturen;

public class SolarRPCimpl implements ISolarRPC,ITempSensoren
{
   private static ISolarParams sp = null;
   private static IRelaisControl rc;

   public static void setSolarParams(ISolarParams spa)
   {
      sp = spa;
   }
   
   public int add(int i1, int i2)
   {
      return i1+i2;
   }

   public int sub(int i1, int i2)
   {
      return i1-i2;
   }

   public double getTemp(ITempSensoren.SENSORS Sensor)
   {
      double result=0.0;
      try
      {
         // An IOException leaves the result at 0.0.
         result = Temperaturen.getInstance().getTemperature(Sensor);
      } catch (IOException ex)
      {
         ex.printStackTrace();
      }
      return result;
   }

   /**
    * ISolarParams kann nicht umschalten, das Zeitprogramm bestimmt das Heizen: true nur, wenn
    * das Heizen schon so steht wie gewuenscht.
    */
   public boolean setHeizen(boolean on)
   {
      return sp.isHeizen() == on;
   }

   public double getSollTempVL()
   {
      return sp.getTempSollVL();
   }

   public boolean setSollTempHeizen(int temp)
   {
      sp.setTempHeizen(temp);
      return true;
   }

   public boolean setSollTempSparen(int temp)
   {
      sp.setTempSparen(temp);
      return true;
   }

   public String getTempTableau()
   {
      try
      {
         return Temperaturen.getInstance().getTemperaturTableau();
      } catch (IOException ex)
      {
         ex.printStackTrace();
         return "Tab nicht verfügbar.";
      }
   }

   public boolean isHeizen()
   {
      return sp.isHeizen();
   }

   public double[] getTempArray()
   {
      // Slot i holds the sensor with ordinal i; a slot whose read failed stays 0.0.
      double[] result = new double[SENSORS.values().length];
      for(int i=0;i<SENSORS.values().length;i++)
      {
         try
         {
            result[i]=Temperaturen.getInstance().getTemperature(SENSORS.values()[i]);
         } catch (IOException ex)
         {
            ex.printStackTrace();
         }
      }
      return result;
   }

   public String getDAs(long oldTimeStamp)
   {
      String result = "";
      
      /* warten bis Timestamp sich geändert hat */
      int z = 10000;
      // Polls about once per millisecond for at most 10000 rounds, so with an unchanged timestamp
      // the call answers after roughly ten seconds or more.
      while(z>0 && rc.getTimestamp()==oldTimeStamp)
      {
         try
         {
            Thread.sleep(1);
         } catch (InterruptedException ex)
         {
            ex.printStackTrace();
            // Restores the interrupt flag that sleep cleared, then stops waiting.
            Thread.currentThread().interrupt();
            break;
         }
         z--;
      }
      
      result = ""+rc.getTimestamp();
      // The reply is the relay row, a semicolon, then the timestamp read after the wait, e.g. the
      // row followed by ";1234" for timestamp 1234; that number can be passed back as oldTimeStamp
      // to wait for the next change.
      result = rc.getDAsZeile()+";"+result;
      return result;
   }
   
   static void setRelaisControl(IRelaisControl rcc)
   {
      rc = rcc;
   }
}
