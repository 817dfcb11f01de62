/*
 * Runs the controller: main sets up file logging and a shutdown hook, then start launches an
 * XML-RPC server that shares the parameter object and the relay control, and loops until bEnde is
 * set. Each pass waits for the next five-second slot and refreshes temperatures. It then calls the
 * charge, solar heating, district heat and hot-water regulators in that order, each switching
 * outputs on the same RelaisControl. Static fields carry regulator state from one pass to the
 * next, so each call builds on the previous cycle's values. bEndet is set when the loop leaves
 * normally and is exposed through getBterminated.
 */
package solar;

import RPC.RpcServerSolar;

import de.horatio.common.HoraTime;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.xmlrpc.XmlRpcException;

/**
 * Regelung einer Solaranlage mit Speicher, Fernwaerme und Warmwasser.
 */
public class SolarAnlage {

  /**
   * Printed at the end of every cycle.
   */
  private final String VERSION="2007-09-29";
  private static Logger logger = Logger.getLogger(SolarAnlage.class);
  Temperaturen t;
  /**
   * Cycle period in milliseconds, since it is added to System.currentTimeMillis: five times
   * HoraTime.C1SEKUNDE.
   */
  final long interval = HoraTime.C1SEKUNDE * 5l;
  /**
   * Epoch millisecond at which the next regulation pass may start; 0 makes the first pass run at
   * once.
   */
  long nextTime = 0l;
  ISolarParams solarParams = new SolarParams();



  /**
   * Hysteresis flag for solarHeizungsRegler, kept across cycles: true after the store was judged
   * too cold.
   */
  static boolean spLeer=false;
  /**
   * Volatile so that a write from another thread through setBTerminate is seen by the control
   * loop.
   */
  private static volatile boolean bEnde=false;
  private static volatile boolean bEndet=false;





  /**
   * Main control loop: runs regulation passes until bEnde is true, and always releases the relays
   * through rc.end in finally.
   */
  private void start() {
    RelaisControl rc = new RelaisControl();
    try {
      // A failing RPC server is only printed; regulation continues without remote access.
      new RpcServerSolar(solarParams, rc);
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (XmlRpcException ex) {
      ex.printStackTrace();
    }
    try {
      t = Temperaturen.getInstance();
      t.readTemperatures();
      while (!bEnde) {
        sleep(10);
        // If the next slot lies more than one interval ahead, the clock was set back; resetting to
        // 0 avoids waiting for that distant time. Example: nextTime 12:00:05 but the clock now
        // reads 11:00:00, so it is reset.
        if (nextTime > System.currentTimeMillis() + interval) // Systemzeit wurde gestellt
          nextTime = 0l;

        t = Temperaturen.getInstance();
        t.messDatei_PDF();
        t.refreshTemperatures();
        // Keeps refreshing temperatures every 10 ms until the slot time is reached, so values stay
        // current while waiting.
        while (nextTime > System.currentTimeMillis()) {
            t.refreshTemperatures();
          sleep(10);
        }
        nextTime = System.currentTimeMillis() + interval;

        // Reads the storage and heating flow sensors once more right before the regulators, which
        // depend on them most.
        int j = t.getTempSensorNo(ITempSensoren.SENSORS.SP_VL);
        t.readOneTemperature(j);
        int k = t.getTempSensorNo(ITempSensoren.SENSORS.HZG_VL);
        t.readOneTemperature(k);

        ladeRegler(t, rc);
        double sollTempVL = solarParams.getTempSollVL();
        solarHeizungsRegler(sollTempVL, t, rc);
        fernWaermeRegler(sollTempVL, t, rc);
        warmWasserRegler(t, rc);

        // Inverts output YY each pass, so it changes state once every cycle.
        boolean live = rc.getDA(IRelais.DAs.YY);
        rc.setDA(IRelais.DAs.YY, !live);

        System.out.println(new Date());
        System.out.println(t.getTemperaturTableau());
        System.out.println(rc.getDAsTableau());
        System.out.println(VERSION);
      }
      System.out.println(new Date() + "System wird beendet.");
      bEndet=true;
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
    } finally {
      rc.end();
    }
    System.out.println("Solar-Regler wurde beendet.");
    logger.info("Solar-Regler wurde beendet.");
  }

  public static void main(String[] args) {
    initLogger();
    logger.info("Start.");
    SolarAnlage m = new SolarAnlage();
    // The hook is registered before the loop starts, so it is active during the whole run.
    Runtime.getRuntime().addShutdownHook(new ShutDown());
    m.start();
  }


  /**
   * Interruption is only printed; the caller continues as if the full time had passed.
   */
  private static void sleep(int i) {
    try {
      Thread.sleep(i);
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Regelt die Speicherladung aus dem Kollektor.
   * @param t Temperaturen
   * @param rc RelaisControl
   */
  private static void ladeRegler(Temperaturen t, RelaisControl rc) {
    final double soll_basic = 65.0; // @todo Parameter
    double soll = soll_basic;
    final double totZone = 1.0;
    final double ist = t.getTemperature(ITempSensoren.SENSORS.SP_VL);
    final double koll = t.getTemperature(ITempSensoren.SENSORS.KOLL_VL);
    double sp_Mitte = t.getTemperature(ITempSensoren.SENSORS.SP1_M);
    // A reading of exactly 0 counts as a collector sensor fault; the mixer is driven to cold and
    // no regulation happens.
    if (koll == 0) {
      System.out.println("Fehler Kollektorsensor!");
      rc.setDA(IRelais.DAs.L_HOT, false);
      rc.setDA(IRelais.DAs.L_COLD, true);
      return;
    }
    soll = (int) (koll + sp_Mitte) / 2;
    // Target is the store middle plus 5, raised to at least 55. Example: middle 48 gives 53,
    // raised to 55.
    soll = sp_Mitte + 5.0;
    soll = Math.max(soll, 55.0);
    System.out.println("Laderegler soll=" + doubleToStr(soll) +
                       "  ist=" + doubleToStr(ist));

    // The collector must be at least 5 K above the target. Example: target 55 needs at least 60 at
    // the collector; below that the mixer is driven hot.
    if (soll > koll - 5.0) { // Sonne oder Umwaelzpumpe aus?
      System.out.println("Kollektor VL zu kalt. koll=" + doubleToStr(koll) +
                         "  soll=" + doubleToStr(soll));
      rc.setDA(IRelais.DAs.L_COLD, false);
      rc.setDA(IRelais.DAs.L_HOT, true);
      return;
    }

    // Abweichung vom Sollwert. negativ => zu kalt  positiv => zu heiss
    double delta = ist - soll;
    // keine Regelung innerhalb der Totzone
    if (Math.abs(delta) < totZone) {
      rc.setDA(IRelais.DAs.L_COLD, false);
      rc.setDA(IRelais.DAs.L_HOT, false);
    }
    else {
      if (t.getTemperature(ITempSensoren.SENSORS.KOLL_VL) < 45.0) {
        rc.setDA(IRelais.DAs.L_COLD, false);
        rc.setDA(IRelais.DAs.L_HOT, true);
        System.out.println("Keine Sonne.");
        return;
      }

      // Pulse length passed to setDA is 200 per kelvin of deviation. Example: ist 60.5, soll 62
      // gives delta -1.5, so L_HOT gets 300.
      int zeit= (int)(delta*200);
      zeit=Math.abs(zeit);
      if (delta < 0) {  // ist kleiner als soll => mehr heiss
        rc.setDA(IRelais.DAs.L_COLD, false);
        rc.setDA(IRelais.DAs.L_HOT, true, zeit);
      } else { // ist groesser als soll => mehr kalt
        rc.setDA(IRelais.DAs.L_HOT, false);
        rc.setDA(IRelais.DAs.L_COLD, true, zeit);
      }
    } // if totZone
  }

  /**
   * Regelt die Heizung
   * @param soll double
   * @param t Temperaturen
   * @param rc RelaisControl
   */
  private static void solarHeizungsRegler(double soll,
                                          Temperaturen t, RelaisControl rc) {
    final double SpeicherTemp = t.getTemperature(ITempSensoren.SENSORS.SP1_O);
    final double miTemp = t.getTemperature(ITempSensoren.SENSORS.HZG_MI);
    final double rlTemp = t.getTemperature(ITempSensoren.SENSORS.HZG_RL);
    double delta=0.0;
    // Hysteresis: heating stops when the store top is less than 3 K above return, and after that
    // needs 6 K to restart. Example: return 30 stops below 33 and restarts only from 36.
    if (spLeer) delta=6.0;
    else delta=3.0;
    if (SpeicherTemp < rlTemp + delta) { // wenig Spielraum
      System.out.println("SolarHeizung AUS weil Speicher leer");
      rc.setDA(IRelais.DAs.R_HOT, false);
      spLeer=true;
      return;
    }
    spLeer=false;
    // Any setpoint above 20 becomes 100, so in heating mode R_HOT stays on as long as the mixed
    // temperature is below 100; setpoints up to 20 are kept.
    if (soll > 20)
      soll = 100;

    if (miTemp < soll)
      System.out.println("SolarHeizung EIN");
    else
      System.out.println("SolarHeizung AUS");

    rc.setDA(IRelais.DAs.R_HOT, miTemp < soll);
  }

  /**
   * Chooses hot-water heating from the solar store, from district heat, or none, and writes both
   * outputs on every call.
   */
  static private void warmWasserRegler(Temperaturen t, RelaisControl rc) {
    final double soll = 52.0; // @todo Parameter
    final double totZone = 1.0;
    final double mindestDelta = 2.0;

    boolean bHeize = false;
    boolean bStadtWW = false;
    boolean bSommerbetrieb = false;
    final double ist = t.getTemperature(ITempSensoren.SENSORS.WW_Speicher);
    double speicherTemp = t.getTemperature(ITempSensoren.SENSORS.SP1_O);
    // Solar hot-water heating is considered only between 05:00 and 22:00.
    if (ZeitProg.isActiveTime("05:00", "22:00")) {
      bHeize=true;
    }
    if (bHeize) {
      bHeize = false;
      double delta = ist - soll;
      // Heats only when ist is more than 1 K below 52, so below 51. bHeize is local, so no
      // hysteresis carries over between cycles.
      if (Math.abs(delta) > totZone) {

        bHeize = ist < soll;
      }
    }
    // The store top must be at least 2 K warmer than the hot water. If not, district heat takes
    // over, but only while the water is below 35.
    if (bHeize && (speicherTemp < ist + mindestDelta)) {
      System.out.println("W\u00e4rme knapp, Speicher: " +
                         speicherTemp + " WW: " + ist);
      bHeize = false; // Es wird kein Warmwasser aufwaermen
      bStadtWW = ist < 35;
      bSommerbetrieb = true;
    }

    System.out.println("WW Soll Ist Speicher: " + soll + "-" + ist + "-" + speicherTemp);
    if (bHeize){
      System.out.println("WarmWasser-Heizung Solar!");
    }
    else if (bStadtWW) {
      System.out.println("WarmWasser-Heizung Fernw\u00e4rme!");
    }
    else {
      System.out.println("WarmWasser-Heizung aus.");
    }
    rc.setDA(IRelais.DAs.WW_SOLAR, bHeize);
    rc.setDA(IRelais.DAs.WW_STADT, bStadtWW);
  }


  /**
   * State of fernWaermeRegler kept between cycles: smoothed flow rise per cycle, previous flow
   * reading, accumulated actuator time and sign of the last step.
   */
  private static double anstieg = 0;
  private static double lastTemp = 0;
  private static int stellWert = 0;
  private static boolean bRichtung=false;

  private static void fernWaermeRegler(double soll, Temperaturen t, RelaisControl rc) {
    final int ZEIT_MINIMUM=200;
    final double totZone = 0;
    final int PFAKTOR = 50;
    final int DFAKTOR = 50;
    final double ist = t.getTemperature(ITempSensoren.SENSORS.HZG_VL);
    final double speicherTemp = t.getTemperature(ITempSensoren.SENSORS.SP1_O);
    int faktor=4;
    // A lastTemp of 0 marks the first call; starting from the current reading keeps the first rise
    // at 0.
    if (lastTemp == 0) {
      lastTemp = ist;
    }
    // Exponential smoothing with weight 4:1. Example: anstieg 0 and a 1 K rise give 0.2.
    anstieg = (faktor * anstieg + (ist - lastTemp)) / (faktor + 1);
    lastTemp = ist;
    System.out.println("\nVerst\u00e4rk.: "+PFAKTOR);
    System.out.println("Anstieg VL: " + floatToStr(anstieg));
    // District heat is only used while the store top is below the setpoint; otherwise the valve is
    // driven cold.
    boolean zuHeizen = speicherTemp < soll;
    System.out.println("HeizungSoll "+doubleToStr(soll));
    System.out.println("HeizungIst  "+doubleToStr(ist));

    if (!zuHeizen) {
      rc.setDA(IRelais.DAs.H_COLD, true);
      rc.setDA(IRelais.DAs.H_HOT, false);
      System.out.println(" -> Fernw\u00e4rme AUS, Speicher ist heiss genug: " + speicherTemp);
      return;
    }

    double delta = ist - soll;
    // keine Regelung innerhalb der Totzone
    if (Math.abs(delta) < totZone) {
      rc.setDA(IRelais.DAs.H_COLD, false);
      rc.setDA(IRelais.DAs.H_HOT, false);
      System.out.println(" -> Fernw\u00e4rme OK");
    }
    else {
      System.out.println("DELTA    " + doubleToStr(delta));
      // Derivative part: a rising flow adds to the deviation. Example: ist 36, soll 38, anstieg
      // 0.2 gives -2 + 10 = 8, so zeit = 400 towards less.
      double dAnteil = DFAKTOR * anstieg;
      System.out.println("D-Anteil " + doubleToStr(dAnteil));
      delta += dAnteil;
      System.out.println("AUF      " + doubleToStr(delta));
      int zeit = (int) (delta * PFAKTOR);
      // bRichtung follows the sign of zeit; a change is only printed.
      if (bRichtung ^ (zeit<0)) {
        bRichtung = zeit<0;
        System.out.println("Richtungswechsel "+bRichtung);
      }
      stellWert += zeit;

      System.out.println(" STELLWERT KUMU "+stellWert);

      // kleine Stellwerte werden aufsummiert, bis sie gross genug sind
      if (Math.abs(stellWert)<200) {
        System.out.println(" STELLWERT KUMU "+stellWert);
      } else {
        zeit = stellWert;
        zeit=Math.abs(zeit);


        if (stellWert < 0) { // ist kleiner als soll => mehr heiss
          rc.setDA(IRelais.DAs.H_COLD, false);
          rc.setDA(IRelais.DAs.H_HOT, true, zeit);
          System.out.println(" -> Fernw\u00e4rme MEHR "+zeit);
        }
        else { // ist groesser als soll => mehr kalt
          rc.setDA(IRelais.DAs.H_HOT, false);
          rc.setDA(IRelais.DAs.H_COLD, true, zeit);
          System.out.println(" -> Fernw\u00e4rme WENIGER "+zeit);
        }
        // Resets after output so the next total starts fresh.
        stellWert = 0;
      }
    } // if stellen
  System.out.println();
  }

  private static double getSollTempVL(boolean bHeizen) {
    if (bHeizen) return 38;
    return 10;
  }

  /**
   * At least two integer digits and two decimals, grouped by thousands with the default locale's
   * separators. Example: 5.5 becomes 05.50 when the locale uses a dot.
   */
  public static String doubleToStr(double d) {

    DecimalFormat df = new DecimalFormat("###,#00.00");
    return df.format(d);
  }

  /**
   * Same as doubleToStr but with four decimals, used for the small rise values.
   */
  public static String floatToStr(double d) {

    DecimalFormat df = new DecimalFormat("###,#00.0000");
    return df.format(d);
  }

  /**
   * Fordert das Beenden der Regelschleife an.
   * @param b boolean true=Regelschleife beenden.
   */
  static void setBTerminate(boolean b) {
    bEnde=b;
  }

  /**
   * True only after the control loop has left normally.
   */
  static boolean getBterminated(){
    return bEndet;
  }



    /**
     * Adds a rolling solar.log appender (5 MB, five backups) to the root logger at level ALL, so
     * the class logger writes there too. On failure it prints the error and returns null; main
     * ignores the return value.
     */
    private static Logger initLogger() {
      try {
        Logger logger = Logger.getRootLogger();
        PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p [%t] %c: %m%n");
        RollingFileAppender fileAppender = new RollingFileAppender(layout,
             "solar.log");
        fileAppender.setMaxBackupIndex(5);
        fileAppender.setMaxFileSize("5MB");
        logger.addAppender(fileAppender);
        logger.setLevel(Level.ALL);
        logger.info("\n****************************************************************************");
        logger.info("Logger gestartet.");
        System.out.println("Logger wurde gestartet.");
        return logger;
      }
      catch (Exception ex) {
        System.out.println(ex);
        return null;
      }
  }
}
