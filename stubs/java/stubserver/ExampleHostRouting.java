// Part of the stand-in for the news API servers, which can't be had here: sends the app's https
// calls to hosts under ".example" to the stand-in server on this machine (http://127.0.0.1:PORT,
// same path and query), so the app's fixed URLs reach it unchanged. Other https hosts have no
// network here. The port is read from the system property "stub.port" at each call, because a
// JVM takes one URLStreamHandlerFactory and Robolectric loads classes anew for each sandbox.
package stubserver;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public class ExampleHostRouting extends URLStreamHandler {
    public static final String PORT_PROPERTY = "stub.port";

    /**
     * Installs the routing once for this JVM.
     */
    public static synchronized void install() {
        if (System.getProperty("stub.routed") == null) {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new ExampleHostRouting() : null);
            System.setProperty("stub.routed", "true");
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!url.getHost().endsWith(".example")) {
            throw new UnknownHostException(url.getHost());
        }
        int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, "0"));
        return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
    }
}
