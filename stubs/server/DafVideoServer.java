package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the daf video server, which is not reachable here; the start command and the tests
 * run it on this machine. GET /api/availableMasechtas lists every daf of the cycle as
 * "<Masechta><daf>", built from masechtas.txt (a masechta's name as the app's enum spells it and
 * its page count, one a line: its dafim run from 2 to pages + 1). Any other path is served from
 * the folder files/ beside it. GET /packages-test/<m>_<n>.shiur.zip and <m>_<n>.zip are a daf's
 * downloads, zipped from its files there (see zip). The app is pointed at it with
 * -Dalvinia.server=base().
 */
public class DafVideoServer {

    private final HttpServer server;
    private final File dir;

    private DafVideoServer(File dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/availableMasechtas", this::catalogue);
        server.createContext("/packages-test/", this::zip);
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

    /**
     * A daf's zip, built from the files held for it: its video (com.dafapp.audio/<m>_<n>.shiur.mp4)
     * as shiur.mp4, its timepoints (api/dappim/<m>_<n>) as timepoints.json and each amud's
     * highlighted lines and page (dappim/<m>/<n>/<amud>.json, <amud>_1376.png) as <n><amud>.json
     * and <n><amud>_1376.png; the whole daf's zip also its introduction and review videos.
     */
    private void zip(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        String daf = name.substring(0, name.indexOf('.'));
        int cut = daf.lastIndexOf('_');
        File media = new File(dir, "files/com.dafapp.audio");
        File[] amudim = new File(dir, "files/dappim/" + daf.substring(0, cut) + "/" + daf.substring(cut + 1)).listFiles();
        if (amudim == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "shiur.mp4", new File(media, daf + ".shiur.mp4"));
            put(zip, "timepoints.json", new File(dir, "files/api/dappim/" + daf));
            for (File amud : amudim) {
                put(zip, daf.substring(cut + 1) + amud.getName(), amud);
            }
            if (!name.endsWith(".shiur.zip")) {
                put(zip, daf + ".intro_720.mp4", new File(media, daf + ".intro_720.mp4"));
                put(zip, daf + ".review_720.mp4", new File(media, daf + ".review_720.mp4"));
            }
        }
        send(exchange, 200, bytes.toByteArray());
    }

    private static void put(ZipOutputStream zip, String entry, File file) throws IOException {
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(Files.readAllBytes(file.toPath()));
        zip.closeEntry();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
