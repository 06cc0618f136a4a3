/*
 * A stand-in for the ad server, not the real one: it lets runs and tests on this machine reach an
 * ad server. On 127.0.0.1 at the port it is given it speaks the library's protocol:
 * GET /adview/ answers with the ads (*.json) of the folder it is given, one after the other in
 * turn, or with 204 and "Cause: no-fill" when the folder holds none. Every https:// origin in an ad
 * is pointed at this server, which serves the folder's other files (the placeholder images) under
 * /img/, records each impression (GET /impression/) and each tracking hit (GET /track/), and prints
 * what it records.
 *
 * Run: java stubs/adserver/AdServer.java PORT FOLDER
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public class AdServer {
    private final HttpServer server;
    private final List<String> ads = new ArrayList<>();
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private int next;

    public AdServer(int port, Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList())
                ads.add(Files.readString(file).replaceAll("https://[^/\"]+", origin()));
        }
        server.createContext("/adview/", exchange -> {
            if (ads.isEmpty()) {
                exchange.getResponseHeaders().set("Cause", "no-fill");
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            } else {
                send(exchange, 200, ads.get(next++ % ads.size()).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/impression/", exchange -> record(exchange, "impression " + exchange.getRequestURI().getRawQuery()));
        server.createContext("/track/", exchange -> record(exchange, "tracking " + exchange.getRequestURI().getPath()));
        server.createContext("/img/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/img/".length()));
            if (Files.isRegularFile(file))
                send(exchange, 200, Files.readAllBytes(file));
            else
                send(exchange, 404, new byte[0]);
        });
        server.start();
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the server recorded: "impression QUERY" and "tracking PATH", in order. */
    public List<String> hits() {
        return hits;
    }

    public void stop() {
        server.stop(0);
    }

    private void record(HttpExchange exchange, String hit) throws IOException {
        hits.add(hit);
        System.out.println("ad server: " + hit);
        send(exchange, 200, new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("ad server stand-in on " + server.origin() + " with " + server.ads.size() + " ads");
    }
}
