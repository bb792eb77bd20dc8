/*
 * Stand-in for the vendor's server, which can't be had here: a small HTTP server on this machine
 * that answers from its own data (vendor-data.properties beside it, or what a test hands in). The
 * app reaches it through the JVM's standard http proxy properties (http.proxyHost and
 * http.proxyPort pointed at it), never the real host. It answers the update check with the newest
 * version ("version"), and renders ViewSearch's pages for a number from the data's
 * "NUMBER.FIELD" entries: /lookup/PAGE/NUMBER, /search/NUMBER and /results (the owner of the last
 * number searched). A number that the data lacks gets a page with no record.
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
import java.util.Map;
import java.util.Properties;

public class VendorServer {
    /** Each page of a number and the fields that it shows, each as an element with its id. */
    private static final Map<String, String[]> PAGES = Map.of(
            "owner", new String[] {"owner"},
            "details", new String[] {"type", "area", "county"},
            "carrier", new String[] {"carrier"},
            "type", new String[] {"linetype"},
            "extras", new String[] {"extras"});

    private final HttpServer server;
    private final Properties data;
    private volatile String lastSearched = "";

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
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body;
        String type = "text/html";
        if (path.length == 4 && path[1].equals("lookup") && PAGES.containsKey(path[2])) {
            body = page(path[3], PAGES.get(path[2]));
        } else if (path.length == 3 && path[1].equals("search")) {
            lastSearched = path[2].replaceAll("\\D", "");
            body = "<html><body>Searching...</body></html>";
        } else if (path.length == 2 && path[1].equals("results")) {
            body = page(lastSearched, PAGES.get("owner"));
        } else {
            body = data.getProperty("version", "");
            type = "text/plain";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String page(String number, String[] fields) {
        StringBuilder html = new StringBuilder("<html><body>");
        boolean any = false;
        for (String field : fields) {
            String value = data.getProperty(number + "." + field);
            if (value != null) {
                html.append("<p id=\"").append(field).append("\">").append(escape(value)).append("</p>");
                any = true;
            }
        }
        return html.append(any ? "" : "<p>No record for this number.</p>").append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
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
