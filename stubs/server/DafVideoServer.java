package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the daf video server, which is not reachable here; the start command and the tests
 * run it on this machine. GET /api/availableMasechtas lists every daf of the cycle as
 * "<Masechta><daf>", built from masechtas.txt (a masechta's name as the app's enum spells it and
 * its page count, one a line: its dafim run from 2 to pages + 1). Any other path is served from
 * the folder files/ beside it. The app is pointed at it with -Dalvinia.server=base().
 */
public class DafVideoServer {

    private final HttpServer server;
    private final File dir;

    private DafVideoServer(File dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/availableMasechtas", this::catalogue);
        server.createContext("/", this::file);
        server.start();
    }

    /**
     * Serves from the folder named by the property alvinia.server.dir, else stubs/server.
     */
    public static DafVideoServer start(int port) throws IOException {
        return new DafVideoServer(new File(System.getProperty("alvinia.server.dir", "stubs/server")), port);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void catalogue(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String line : Files.readAllLines(new File(dir, "masechtas.txt").toPath())) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length < 2) {
                continue;
            }
            int pages = Integer.parseInt(parts[1]);
            for (int daf = 2; daf <= pages + 1; daf++) {
                json.append(json.length() > 1 ? "," : "").append('"').append(parts[0]).append(daf).append('"');
            }
        }
        send(exchange, 200, json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(new File(dir, "files"), exchange.getRequestURI().getPath());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
