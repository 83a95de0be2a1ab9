package license;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

// Stand-in for the licence server, which can't be had here: it listens on 127.0.0.1 where
// AppConfig.licenseHost points and refuses every activation request.
public final class LicenseServer implements HttpHandler {
    public static final int PORT = 18765;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/license", new LicenseServer());
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = (query != null && query.contains("code=")
                ? "REFUSED\nthis activation code is not valid"
                : "REFUSED\nno activation code").getBytes("UTF-8");
        exchange.sendResponseHeaders(403, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
