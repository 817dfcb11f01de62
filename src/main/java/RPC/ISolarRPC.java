package RPC;

import solar.ITempSensoren;

/**
 * Schnittstelle RPC-Server
 *
 */
public interface ISolarRPC
{
   /**
    * Returns the sum of both operands; this lets a client check the RPC connection.
    */
   public int add(int i1,int i2);
   
   public int sub(int i1,int i2);
   
   /**
    * Returns the reading of one sensor; a failed read comes back as 0.0, not as an error.
    */
   public double getTemp(ITempSensoren.SENSORS Sensor);
   
   public double getSollTempVL();

   public boolean isHeizen();
   
   public boolean setHeizen(boolean on);
   
   public boolean setSollTempHeizen(int temp);

   public boolean setSollTempSparen(int temp);

   /**
    * formatiertes Temperatur-Tableau als String
    * @return
    */
   public String getTempTableau();
   
   /**
    * alle lesb. Temperatur-Werte als Array
    * @return
    */
   public double[] getTempArray();
   
   /**
    * Blocks until the timestamp differs from oldTimeStamp, the wait runs out or the thread is
    * interrupted.
    */
   public String getDAs(long oldTimeStamp);
}
