/*
 * Holds one sensor's number and last temperature, and the millisecond time when setTemp stored it;
 * timestamp stays 0 until the first setTemp.
 */
package solar;

public class TempSensorData {

  int no=0;
  double wert=0;
  long timestamp=0;

  public void setNo(int no){
    this.no=no;
  }

  public void setTemp(double wert){
    timestamp=System.currentTimeMillis();
    this.wert=wert;
 }


 public int getNo(){
   return no;
 }

 public double getWert() {
   return wert;
 }

  public long getTimestamp() {
    return timestamp;
  }

  public String toString(){
    return "tsd " + no +"  "+ timestamp +"  "+ wert;
  }


}
