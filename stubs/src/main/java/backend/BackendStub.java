// Stand-in for the app's own backend, which cannot be reached here: one HTTP server on the JDK's
// com.sun.net.httpserver that does the work of its three scripts on what is posted.
//   /add.php      keeps a run's fields, gives it the next id, answers "id=<n>" and a line of text
//   /sapp.php     keeps each posted log line (field str)
//   /nmeadbg.php  keeps each posted NMEA debug log (field nmea)
// Start: java -cp target/classes backend.BackendStub [port]   (default 8080)
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStub {
    public final List<Map<String, String>> runs = new CopyOnWriteArrayList<>();
    public final List<String> logLines = new CopyOnWriteArrayList<>();
    public final List<String> nmeaUploads = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/add.php", exchange -> {
            Map<String, String> run = readForm(exchange);
            runs.add(run);
            int id = runs.size();
            answer(exchange, "id=" + id + "\nFahrt " + id + " gespeichert: 1/4 Meile " + run.get("viertelmeile")
                    + "s @ " + run.get("viertelmeile_kmh") + " km/h, VMAX " + run.get("VMAX") + " km/h\n");
        });
        server.createContext("/sapp.php", exchange -> {
            logLines.add(readForm(exchange).get("str"));
            answer(exchange, "OK\n");
        });
        server.createContext("/nmeadbg.php", exchange -> {
            nmeaUploads.add(readForm(exchange).get("nmea"));
            answer(exchange, "OK\n");
        });
        server.start();
    }

    /**
     * The address to save as the app's "Server" setting.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + stub.url());
    }
}
