/* Stand-in for the URL-signing licence server (http://license.example/sign.php): it always refuses. */
package standin.license;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens on the loopback address; the app reaches it as its HTTP proxy (http.proxyHost and
 * http.proxyPort, see pointJvmAtIt). Every sign request gets {"status":2}, an invalid licence.
 */
public class LicenseServer implements HttpHandler {
    private static final String REFUSAL = "{\"status\":2}";

    private final HttpServer server;
    public final List<String> requests = new ArrayList<String>();

    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sign.php", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends the JVM's plain HTTP requests, the sign request among them, through this server. */
    public void pointJvmAtIt() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", Integer.toString(port()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) > 0)
            body.write(buffer, 0, read);
        synchronized (requests) {
            requests.add(exchange.getRequestURI() + " " + body.toString("UTF-8"));
        }

        byte[] answer = REFUSAL.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }
}
