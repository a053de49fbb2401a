// A stand-in for the outside web services (catalogue, series, playback API, HLS, images, ad tags, ping
// collectors): serves the files under stubs/data/ on http://localhost:8089/ and logs every request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int PORT = 8089;
    private static final Map<String, String> TYPES = Map.of("m3u8", "application/vnd.apple.mpegurl",
            "png", "image/png", "xml", "application/xml", "json", "application/json");
    private static final List<String> REQUESTS = new ArrayList<>();
    private static HttpServer server;

    private StandInServer() {}

    /** Starts the server once (later calls return the running one). Data: -Dstandin.data or stubs/data. */
    public static synchronized HttpServer start() throws IOException {
        if (server != null) return server;
        Path root = Paths.get(System.getProperty("standin.data", "stubs/data")).toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 50);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ex -> handle(ex, root));
        server.start();
        return server;
    }

    public static List<String> requests() {
        synchronized (REQUESTS) { return new ArrayList<>(REQUESTS); }
    }

    public static void clearRequests() {
        synchronized (REQUESTS) { REQUESTS.clear(); }
    }

    private static void handle(HttpExchange ex, Path root) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The policy key is only logged here: a request with a missing or wrong key still gets
            // the file, whereas the real playback API refuses such a request.
            String policy = ex.getRequestHeaders().getFirst("BCOV-Policy");
            String line = ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body);
            synchronized (REQUESTS) { REQUESTS.add(line); }
            System.out.println(line + (policy == null ? "" : " [policy key " + policy + "]"));
            System.out.flush();
            if (ex.getRequestMethod().equals("POST")) {
                ex.sendResponseHeaders(200, -1);
                return;
            }
            Path file = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String name = file.getFileName().toString(), ext = name.substring(name.lastIndexOf('.') + 1);
            byte[] data = Files.readAllBytes(file);
            ex.getResponseHeaders().set("Content-Type", TYPES.getOrDefault(name.contains(".") ? ext : "json", "application/octet-stream"));
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : data.length);
            if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(data); }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on http://localhost:" + PORT + "/");
        Thread.currentThread().join();
    }
}
