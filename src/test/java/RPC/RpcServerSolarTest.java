/*
 * Starts the bus and an XML-RPC server, then calls it through a client proxy and checks each reply
 * against Bus and the relay controller directly. The parameter file must be written before
 * Bus.start and SolarParams are created, and the server must exist before the proxy connects on
 * port 9090.
 */
package RPC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.FileWriter;
import java.net.URL;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.util.ClientFactory;
import org.junit.Test;

import solar.Bus;
import solar.IRelais;
import solar.RelaisControl;
import solar.SolarParams;

public class RpcServerSolarTest {

	@Test
	public void rpcClientCallsReachTheController() throws Exception {
		FileWriter w = new FileWriter("solarparameter.ini");
		// The first time pair spans the whole day and sets the heating set point to 38.
		w.write("[zeiten]\nZEIT00=00:00\nZEIT01=24:00\nZEIT10=00:00\nZEIT11=00:00\n"
				+ "[sollwerte]\nHeizTemperatur=38\nSparTemperatur=10\n");
		w.close();
		Bus.start();
		RelaisControl rc = Bus.relais();
		// The server is not kept in a variable, so the calls below reach it only through port
		// 9090.
		new RpcServerSolar(new SolarParams(), rc);

		// as RPCClient connects
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setServerURL(new URL("http://localhost:9090"));
		config.setEnabledForExtensions(true);
		XmlRpcClient client = new XmlRpcClient();
		client.setConfig(config);
		// ClientFactory builds a proxy that turns each ISolarRPC call into an XML-RPC request.
		ISolarRPC rpc = (ISolarRPC) new ClientFactory(client).newInstance(ISolarRPC.class);

		assertEquals(5, rpc.add(2, 3));

		assertEquals(38.0, rpc.getSollTempVL(), 0.0);
		// Reading 45 back shows that the setter changes what getSollTempVL returns.
		rpc.setSollTempHeizen(45);
		assertEquals(45.0, rpc.getSollTempVL(), 0.0);
		// the time program heats all day: switching off is not reported as done
		assertFalse(rpc.setHeizen(false));

		assertArrayEquals(Bus.werte, rpc.getTempArray(), 0.0);

		// The timestamp is taken before R_HOT is toggled, so a change newer than alt exists. The
		// reply is then split on ';' into the relay row and the new timestamp.
		long alt = rc.getTimestamp();
		rc.setDA(IRelais.DAs.R_HOT, !rc.getDA(IRelais.DAs.R_HOT));
		String[] das = rpc.getDAs(alt).split(";");
		assertEquals(rc.getDAsZeile(), das[0]);
		assertEquals(rc.getTimestamp(), Long.parseLong(das[1]));
	}
}
