/*
 * Switches solar heating by pulse width: getPulse turns a ratio from 0 to 1 into on and off phases
 * within a 15-minute period. It flips bHeize whenever the current phase's length has passed since
 * lastSchaltZeitPunkt. One instance is shared through getInstance, and main loops with ratio 0.2
 * every 100 ms.
 */
package solar;

import java.util.Date;

public class SolarHeizung {
  static final int PERIODE_MINUTEN = 15;
  static final int MINDESTDAUER_MINUTEN = 2;
  /**
   * Starts at 0, so the first regular call switches at once.
   */
  long lastSchaltZeitPunkt = 0l;
  boolean bHeize = false;

  private static SolarHeizung instance = null;

  public static SolarHeizung getInstance() {
    if (instance == null) {
      instance = new SolarHeizung();
    }
    return instance;
  }

  private SolarHeizung() {
  }

  /**
   * Pulsweiten-Regelung: schaltet innerhalb einer Periode im
   * Verhaeltnis relation ein und aus.
   *
   * @param relation double 0- 1 = min-max
   * @return boolean
   */
  public boolean getPulse(double relation) {
    long periode = PERIODE_MINUTEN * 60000l;
    long mindest = MINDESTDAUER_MINUTEN * 60000l;
    // Example: relation 0.2 gives 3 min on and 12 min off; any phase under 2 min is skipped
    // entirely.
    long dauerEin = (long) (periode * relation);
    long dauerAus = (long) (periode * (1 - relation));
    // Ratios below 2/15 (about 0.13) force off, and above 13/15 force on, without updating the
    // switch time.
    if (dauerEin < mindest) {
      bHeize = false;
      return bHeize;
    }
    if (dauerAus < mindest) {
      bHeize = true;
      return bHeize;
    }
    long nextZeitPunkt;
    if (bHeize)
      nextZeitPunkt = lastSchaltZeitPunkt + dauerEin;
    else
      nextZeitPunkt = lastSchaltZeitPunkt + dauerAus;

    if (nextZeitPunkt <= System.currentTimeMillis()) {
      bHeize = !bHeize;
      lastSchaltZeitPunkt = System.currentTimeMillis();
      System.out.println("Klick " + bHeize + " " +
                         new Date(lastSchaltZeitPunkt));
    }
    return bHeize;
  }

  private static void sleep(int i) {
    try {
      Thread.sleep(i);
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }


  public static void main(String[] args) {
    SolarHeizung s = SolarHeizung.getInstance();
    while (true) {
      sleep(100);
      s.getPulse(0.2);

    }
  }
}
