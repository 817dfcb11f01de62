/*
 * Drives a relay card over a serial line at 19200 baud, 8 data bits, 1 stop bit and no parity,
 * using four-byte frames: a command byte, the address 1, a data byte and their XOR. The port name
 * comes from relais.ini, section Allgemein, key Port, with /dev/ttyUSB0 as the default. Every
 * command runs through send(), which marks recBuf with 999, writes the frame and lets receive()
 * collect the reply. sollWert caches the requested relay byte, so setPorts(int) writes only when
 * it changes and then checks the result by reading the card back.
 */
package solar;

import de.horatio.common.HoraIni;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class ConradRelaisKarte {

	private final int BAUDRATE = 19200;
	private	SerialPort serialPort = null;
	private	InputStream in        = null;
	private	OutputStream out      = null;
	private	int sendBuf[]         = new int[4];
	private	int recBuf[]          = new int[1024];

	/**
	 * Starts as the card's reply to the read in the constructor. If no third byte came, it is 999,
	 * which differs from every masked request, so the first setPorts(int) writes.
	 */
	private int sollWert = 0;
	public ConradRelaisKarte() throws Exception {
		String port = HoraIni.LeseIniString("relais.ini", "Allgemein", "Port", "/dev/ttyUSB0",true);
		if (!connect(port))
			throw new Exception("Port nicht geoeffnet: " + port);
		Thread.sleep(100);
		init();
		sollWert =  readPorts();
	}
	
	/**
	 * Throws when the name is not among the listed ports. Returns false without throwing when the
	 * port is owned elsewhere or is not a serial port. open() waits up to 2000 ms.
	 */
	boolean connect(String portName) throws Exception {
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		System.out.println("Alle verfügbaren seriellen Schnittstellen:");
		boolean found = false;
		while (portList.hasMoreElements()) {
			CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
			System.out.println(portId.getName());
			if (portName.equals(portId.getName())) {
				found = true;
			}
		}

		if (found == false) {
			throw new Exception("Port ist nicht bekannt: " + portName);
		}
		
		System.out.println("\nVerbinde mit Conradkarte an " + portName + "...");
		CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
		if (portIdentifier.isCurrentlyOwned()) {
			System.out.println("Error: Port is currently in use: " + portName);
		} else {
			CommPort commPort = portIdentifier.open(this.getClass().getName(), 2000);

			if (commPort instanceof SerialPort) {
				serialPort = (SerialPort) commPort;
				serialPort.setSerialPortParams(BAUDRATE, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,	SerialPort.PARITY_NONE);
				in  = serialPort.getInputStream();
				out = serialPort.getOutputStream();
				System.out.println("perfekt!\n");
				return true;
			} else {
				System.out.println("Error: Only serial ports are handled by this example.");
			}

		}			
		return false;
	}


	public void close() throws IOException {
		in.close();
		out.close();
		serialPort.close ();
	}


	private void send() {
		clearRecBuf();
		try {

			// XOR checksum over command, address and data
			sendBuf[3] = (byte) (sendBuf[0] ^ sendBuf[1] ^ sendBuf[2]);

				
			// write(int) sends only the low eight bits, so values made negative by the byte casts
			// still go out as 0 to 255. For example, data 170 with command 3 gives the checksum
			// 3^1^170 = 168.
			for (int i=0; i<sendBuf.length; i++) {
				out.write(sendBuf[i]);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}


		receive();
	}
	
	private void receive() {
		try {
			// Waits 30 ms, then reads while bytes are available, with 3 ms gaps between reads.
			// Bytes that arrive later stay in the stream and land first in the next command's
			// recBuf. I/O errors are only printed.
			sleep(30);
			int i = -1;
			while (in.available() > 0)
			{
				int c = in.read();
				i++;
				recBuf[i] = c;
				sleep(3);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void clearRecBuf() {
		for (int i=0; i<recBuf.length; i++) {
			recBuf[i] = 999;
		}
	}


	
	private void sleep(int i) {
		try {
			Thread.sleep(i);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}	
	}


	
	
	
	private void setOption(int data) {
		sendBuf[0] = (byte) 5; 
		sendBuf[1] = (byte) 1;
		sendBuf[2] = data;

		send();
	}
	
	private int getOption() {
		sendBuf[0] = (byte) 4;
		sendBuf[1] = (byte) 1;
		sendBuf[2] = (byte) 44;
		send();
		return 0;
	}

	/**
	 * Masking turns a negative byte such as -86 into 170. On a read-back mismatch the card is
	 * re-initialised and rewritten, but the result still compares against the earlier read-back,
	 * so a recovery returns false and the caller retries.
	 */
	public boolean setPorts(int soll) {
		soll &= 0xFF;
		if(sollWert != soll) {
			sollWert = soll;
			setPorts();
		}
		int ist = readPorts();
		if(sollWert != ist) {
			System.out.println("Initialisierung RelaisKarte");
			init();
			setPorts();
		}
		return (sollWert == ist);
	}
	
	public int getPorts() {
		return sollWert;
	}

	private void setPorts() {
		sendBuf[0] = 3;
		sendBuf[1] = 1;
		sendBuf[2] = sollWert;
		send();
	}
	
	/**
	 * Returns recBuf[2], or 999 when fewer than three reply bytes came back.
	 */
	private int readPorts() {
		sendBuf[0] = (byte) 2;
		sendBuf[1] = (byte) 1;
		sendBuf[2] = (byte) 0;
		send();
		return recBuf[2];	
	}
	
	/**
	 * Takes at least 530 ms: 30 ms in receive() plus the 500 ms pause.
	 */
	private boolean init() {
		sendBuf[0] = (byte) 1; 
		sendBuf[1] = (byte) 1;
		sendBuf[2] = (byte) 0;
		
		send();
		sleep(500);
		return false;
	}
	
	
	private void nop() {
		sendBuf[0] = (byte) 0; 
		sendBuf[1] = (byte) 1;
		sendBuf[2] = (byte) 0;
		
		send();
	}

	public static void xmain(String[] args) {
		ConradRelaisKarte comm = null;
		try {
			comm = new ConradRelaisKarte();
			System.out.println("Get " + comm.readPorts());
			comm.receive();
			comm.init();
			System.out.println("Get " + comm.readPorts());
			
			comm.setPorts(255);
			Thread.sleep(100);
			System.out.println("Get " + comm.readPorts());
			Thread.sleep(100);
			
			comm.setPorts(170);
			Thread.sleep(100);
			System.out.println("Get " + comm.readPorts());
			
			comm.setPorts(0);
			System.out.println("Get " + comm.readPorts());
			
			System.out.println("Get " + comm.readPorts());
			comm.init();
			
			Thread.sleep(100);
			
			comm.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	public static void main(String[] args) {
		ConradRelaisKarte comm = null;
		try {
			comm = new ConradRelaisKarte();
			
			comm.setPorts(170);
			System.out.println("Get " + comm.readPorts());
			comm.receive();
			comm.init();
			System.out.println("Get " + comm.readPorts());
			
			comm.setPorts(255);
			Thread.sleep(100);
			
			comm.setPorts(170);
			System.out.println("Get " + comm.readPorts());
			
			comm.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
