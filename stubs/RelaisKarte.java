// Stand-in for the Conrad 8-relay card on its serial line (the device is not on this machine).
// socat runs it on a pseudo-terminal: standard input and output are the serial line, and each
// change of the port state is written as 8 binary digits to standard error.
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RelaisKarte {

	public static void main(String[] args) throws IOException {
		InputStream in = System.in;
		OutputStream out = System.out;
		int ports = 0;
		int[] frame = new int[4];
		System.err.println("Relaiskarte bereit: " + bin(ports));
		while (true) {
			for (int i = 0; i < 4; i++) {
				frame[i] = in.read();
				if (frame[i] < 0) {
					return;
				}
			}
			// Befehl 3 setzt die Ports, 2 liest sie; jede Antwort traegt den Portzustand im dritten Byte
			if (frame[0] == 3 && frame[2] != ports) {
				ports = frame[2];
				System.err.println(bin(ports));
			}
			int befehl = 255 - frame[0];
			out.write(befehl);
			out.write(frame[1]);
			out.write(ports);
			out.write(befehl ^ frame[1] ^ ports);
			out.flush();
		}
	}

	private static String bin(int wert) {
		String s = Integer.toBinaryString(wert | 0x100);
		return s.substring(1);
	}
}
