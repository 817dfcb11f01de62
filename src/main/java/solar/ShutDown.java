/*
 * Sets SolarAnlage's terminate flag, then prints a dot and polls every 500 ms until SolarAnlage
 * reports termination or 15 × HoraTime.C1SEKUNDE has passed. It then waits another 500 ms.
 * Exceptions are swallowed.
 */
package solar;

import de.horatio.common.HoraTime;

public class ShutDown extends Thread
{
	  public void run() {
		int CZwang = 15;
		long zwangsende = System.currentTimeMillis() + CZwang * HoraTime.C1SEKUNDE;
	    System.out.println( "Kommando zum Terminieren der JVM erkannt." );
	    try {
	      
	      SolarAnlage.setBTerminate(true);
	      while (!SolarAnlage.getBterminated()) {
	    	  System.out.print( "." );

	    	  sleep( 500 );
	    	  if (zwangsende < System.currentTimeMillis()) {
	    		  System.out.println("\nNach " + CZwang + " Sekunden hart beendet.");
	    		  break;
	    	  }
	      }
	      if(SolarAnlage.getBterminated())
	    	  System.out.println( "Solar-Regler ordentlich beendet." );
	      sleep( 500 );

	      
	    } catch ( Exception e ) {
	    }
	  }
}
