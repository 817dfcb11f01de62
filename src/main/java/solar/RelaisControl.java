/*
 * Runs a thread that keeps a relay card in step with the relay byte input, whose bits callers set
 * through setDA(), optionally with a lifetime kept in the enum constant's offTime. Every 5 ms the
 * loop clears expired bits. When input differs from output, it clears any changeover pair that is
 * set together, writes the byte via ConradRelaisKarte and logs it to a daily file. output holds
 * the last byte the card accepted and is rewritten every five HoraTime.C1SEKUNDE as a refresh.
 */
package solar;

import de.horatio.common.HoraFile;
import de.horatio.common.HoraString;
import de.horatio.common.HoraTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RelaisControl extends Thread implements IRelais, IRelaisControl{

	ISolarParams solarParams = null;


	private volatile boolean bGo = true;

	private byte input = 0;
	private byte output = 0;
	private long timeStampDA = 0;
	
	/**
	 * The card is opened inside run(), so a missing port ends the thread with a stack trace
	 * instead of failing construction.
	 */
	public RelaisControl() {
		this.solarParams = solarParams;
		start();
	}


	public static enum xxDAs {
		L_COLD,
		L_HOT,
		R_HOT,
		WW_SOLAR,
		H_COLD,
		H_HOT,
		WW_STADT,
		YY,
		;
		double offTime;
		}

	/**
	 * Bit i belongs to ordinal i. For example, an expired WW_SOLAR (ordinal 3) gives mask 8,
	 * inverted to 0xF7, which clears only bit 3. offTime sits on the enum constant, so it is
	 * shared across all instances.
	 */
	private synchronized void timeTest() {

		for (int i = 0; i < DAs.values().length; i++) {
			int ii = DAs.values().length;
			if (DAs.values()[i].offTime != 0) {
				if (!(DAs.values()[i].offTime > System.currentTimeMillis())) {
					DAs.values()[i].offTime = 0;
					byte j = (byte) Math.pow(2, i);
					j ^= 0xFFFFFFFF;
					input &= j;
				}
			}
		}
	}


	public String getDAsZeile() {
		String sH = toBinString(input);
		return sH;
	}
	
	public String getDAsTableau() {
		String result = "--------------------------------\n";
		result = result + "Relais:   87654321\n";
		String sH = toBinString(input);
		result += "Stellung  " + sH + "\n";
		result = result + "--------------------------------\n";
		return result;
	}

	/**
	 * toBinaryString sign-extends negative bytes to 32 digits, so only the last 8 are kept; for
	 * example, -128 gives 10000000.
	 */
	private String toBinString(byte input) {
		String sH = Integer.toBinaryString(input);
		int i = sH.length();
		if(i>8) sH = sH.substring(i-8);
		sH = HoraString.fVornullen(sH, 8);
		return sH;
	}


	public boolean getDA(DAs relais) {
		boolean on;
		byte i = (byte) Math.pow(2, relais.ordinal());
		i &= input;
		i &= 0xFF;
		on = (i != 0) ? true : false;
		return on;
	}

	public boolean setDA(DAs relais, boolean on) {
		return setDA(relais, on, 0);
	}

	/**
	 * A timeToLive of 0 means no timer; otherwise timeTest() clears the bit once that many
	 * milliseconds have passed. Switching a relay off cancels any pending timer.
	 */
	public synchronized boolean setDA(DAs relais, boolean on, int timeToLive) {
		byte i = (byte) Math.pow(2, relais.ordinal());
		if (on) {
			input |= i;
			if (timeToLive == 0) {
				relais.offTime = 0;
			} else {
				relais.offTime = System.currentTimeMillis() + timeToLive;
			}
		} else {
			i ^= 0xFFFFFFFF;
			input &= i;
			relais.offTime = 0;
		}
		input &= 0xFF;
		return false;
	}

	private void wechslerKontrolle() {
		wechsler(DAs.L_COLD,DAs.L_HOT);
		wechsler(DAs.H_COLD,DAs.H_HOT);
	}
	/**
	 * When both relays of a pair are requested, both bits are cleared; for example, input 3
	 * (L_COLD and L_HOT) becomes 0.
	 */
	private void wechsler(DAs w1, DAs w2) {
		byte a = (byte)  Math.pow(2, w1.ordinal());
		byte b = (byte)  Math.pow(2, w2.ordinal());
		int m1 = input & a;
		int m2 = input & b;
		if(((m1 > 0) & (m2 > 0))) {
			input &= ~a;
			input &= ~b;
		}
	}


	public void run() {
		try {
			long INTERVAL = HoraTime.C1SEKUNDE * 5;
			long next = System.currentTimeMillis() + INTERVAL;  
			ConradRelaisKarte comm = new ConradRelaisKarte();

			try {			
				int i =-1;
				while (bGo) {
					try { Thread.sleep( 5 ); } catch ( InterruptedException ex ) { System.out.println("interrupted"); }
					// A failed refresh leaves next unchanged and skips the rest of the pass, so
					// the refresh is retried on the next pass.
					if(next < System.currentTimeMillis()) {
						if(!comm.setPorts(output))
							continue;
						next = System.currentTimeMillis() + INTERVAL;

					}
					timeTest();
					if (input == output) 
						continue;
					// input may change while the card is written, so the byte sent, checked for the
					// changeover pairs under the same lock, is what output records.
					byte neu;
					synchronized (this) {
						wechslerKontrolle();
						neu = input;
					}

					if(!comm.setPorts(neu))
						continue;
					timeStampDA = System.currentTimeMillis();
					output = neu;
					protocol(output);
				}
				System.out.println("RelaisControl stop.");
			} finally {
				comm.close();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}			
	}


	/**
	 * Does not join: a pass that re-initialises the card sleeps 500 ms in init(), so run() may
	 * still be active when this returns.
	 */
	void end() {
		bGo = false;
		try {
			Thread.sleep(200);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}		
	}


	private String tagStempel() {
		SimpleDateFormat fmt = new SimpleDateFormat();
		fmt.applyPattern( "yyyy-MM-dd" );
		fmt.setTimeZone(TimeZone.getTimeZone(HoraTime.getUsersTimeZone ()));
		Date jetzt = new Date();
		return fmt.format( jetzt );
	}

	private String zeitStempelMilli() {

		SimpleDateFormat fmt = new SimpleDateFormat();
		fmt.applyPattern("yyyy-MM-dd_HH.mm.ss.SSS");
		fmt.setTimeZone(TimeZone.getTimeZone(HoraTime.getUsersTimeZone ()));
		Date jetzt = new Date();
		return fmt.format(jetzt);		
	}	


	/**
	 * Appends a line of the form yyyy-MM-dd_HH.mm.ss.SSS;bits to yyyy-MM-dd_relais.txt, with both
	 * stamps in the user's time zone.
	 */
	private void protocol(byte relais) {
		String ZEITSTEMPEL = "ZEITSTEMPEL";
		String DATEI = ZEITSTEMPEL + "_relais.txt";
		
		String zeitDat = zeitStempelMilli();
		String zeile = zeitDat + ";" + toBinString(output);
		String datei = DATEI.replaceFirst(ZEITSTEMPEL, tagStempel());
		HoraFile.fileAppend(datei, zeile);
	}

	private static void sleep(int i) {
		try {
			Thread.sleep(i);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}				
	}

	public static void xmain(String[] args) {
		RelaisControl rc = new RelaisControl();
		rc.setDA(DAs.L_COLD,true,2000);
		rc.setDA(DAs.L_HOT,true,4000);
		while(true) {
			sleep(1);
		}

	}	
	
	public static void main(String[] args) {
		RelaisControl rc = new RelaisControl();
		// 14 sets L_HOT, R_HOT and WW_SOLAR; no pair has both bits set, so both lines print 1110.
		rc.input = 14;
		System.out.println(Integer.toBinaryString(rc.input));
		rc.wechslerKontrolle();
		System.out.println(Integer.toBinaryString(rc.input));
	}

	public long getTimestamp() {
		return timeStampDA;
	}



}
