/*
 * Stand-in for the vendor's server, which can't be had here: a small HTTP server on this machine
 * that answers from its own data (vendor-data.properties beside it, or what a test hands in). The
 * app reaches it through the JVM's standard http proxy properties (http.proxyHost and
 * http.proxyPort pointed at it), never the real host. It answers the update check with the newest
 * version ("version").
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class VendorServer {
    private final HttpServer server;
    private final Properties data;

    private VendorServer(HttpServer server, Properties data) {
        this.server = server;
        this.data = data;
    }

    /** Starts on the loopback address; port 0 takes a free port. */
    public static VendorServer start(int port, Properties data) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        VendorServer vendor = new VendorServer(http, data);
        http.createContext("/", vendor::handle);
        http.start();
        return vendor;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = data.getProperty("version", "");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: [port, default 8089] [data file, default stubs/server/vendor-data.properties]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String file = args.length > 1 ? args[1] : "stubs/server/vendor-data.properties";
        Properties data = new Properties();
        try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
            data.load(in);
        }
        VendorServer vendor = start(port, data);
        System.out.println("vendor stand-in on 127.0.0.1:" + vendor.port());
    }
}
