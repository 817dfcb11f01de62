package RPC;

import java.io.IOException;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

import solar.ISolarParams;
import solar.RelaisControl;

/**
 * XML-RPC-Server auf Port 9090: bedient ISolarRPC ueber SolarRPCimpl.
 */
public class RpcServerSolar
{
   private static final int PORT = 9090;

   public RpcServerSolar(ISolarParams sp, RelaisControl rc) throws IOException, XmlRpcException
   {
      // PropertyHandlerMapping creates a new SolarRPCimpl for each call by default, so the
      // parameters and the relay control reach it only through these static fields. They are set
      // before start() so that the first call already finds them.
      SolarRPCimpl.setSolarParams(sp);
      SolarRPCimpl.setRelaisControl(rc);

      WebServer webServer = new WebServer(PORT);
      XmlRpcServer server = webServer.getXmlRpcServer();
      PropertyHandlerMapping phm = new PropertyHandlerMapping();
      // Name, unter dem der ClientFactory-Proxy des Clients ISolarRPC aufruft
      phm.addHandler(ISolarRPC.class.getName(), SolarRPCimpl.class);
      server.setHandlerMapping(phm);
      // SENSORS, long und double[] gehen nur mit Erweiterungen, wie beim RPCClient
      ((XmlRpcServerConfigImpl) server.getConfig()).setEnabledForExtensions(true);
      // start() serves in its own thread and the constructor returns. Because the port is fixed,
      // only one such server can bind it at a time.
      webServer.start();
   }
}
