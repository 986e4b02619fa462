// Stand-in for the game's global score server, which can't be had here. It keeps the scores sent
// to it in memory. Run: java stubs/ScoreServer.java [port] (default 8321, on the loopback only).
// POST /scores with a body of a name and a score on two lines adds an entry; GET /scores answers
// the best ten, best first, one "name score" row a line, as plain text.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {
    record Entry(String name, int score) {}

    static final List<Entry> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8321;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scores", ScoreServer::handle);
        server.start();
        System.out.println("score server on port " + port);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) {
            String[] lines = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
            try {
                entries.add(new Entry(lines[0].trim(), Integer.parseInt(lines[1].trim())));
                entries.sort((a, b) -> b.score() - a.score());
                reply(exchange, 200, "");
            } catch (RuntimeException e) {
                reply(exchange, 400, "expected a name and a score on two lines\n");
            }
        } else {
            StringBuilder rows = new StringBuilder();
            for (Entry entry : entries.subList(0, Math.min(10, entries.size()))) {
                rows.append(entry.name()).append(' ').append(entry.score()).append('\n');
            }
            reply(exchange, 200, rows.toString());
        }
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
