/*
 * Command-line check of the XML-RPC server: builds a client for ISolarRPC, asks it for one
 * collector temperature and prints it between start and stop times in milliseconds, whose
 * difference is the round-trip time.
 */
package RPC;

import java.net.URL;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.util.ClientFactory;

import solar.ITempSensoren;

public class RPCClient {

  public RPCClient() {
    try {
        System.out.println("start"+System.currentTimeMillis());
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL("http://localhost:9090"));
        config.setEnabledForExtensions(true);
        config.setConnectionTimeout(5000); 
        config.setReplyTimeout(1000); 
        
        XmlRpcClient client = new XmlRpcClient();
        client.setConfig(config);
        ClientFactory factory = new ClientFactory(client);
        // The factory returns a proxy whose interface calls go out as XML-RPC requests; passing
        // the enum argument relies on the extensions enabled above.
        ISolarRPC adder = (ISolarRPC)factory.newInstance(ISolarRPC.class);
        
        double d= adder.getTemp(ITempSensoren.SENSORS.KOLL_VL);
        System.out.println("Temperatur Kollektor VL = "+d);

        System.out.println("stopp"+System.currentTimeMillis());
    } catch (Exception ex) {
        ex.printStackTrace();
    }
  }

  public static void main (String[] args) {
    new RPCClient();
    System.out.println("End.");
  }
  
}
