/*
 * Stand-in for the ad network's server, which can't be had here. GET /list answers with the
 * tab-separated ad file's lines as they are (404 while the file is missing); any other path
 * (tracking, click, icon) with the file of that name beside the ad file where there is one, else
 * an empty 200. It prints each request that it gets.
 *
 * Start: java stubs/adserver/AdServer.java PORT AD_FILE
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {

    /** The path and query of each request, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public AdServer(int port, Path adFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            requests.add(request);
            System.out.println("ad server: GET " + request);
            String path = exchange.getRequestURI().getPath();
            Path name = Paths.get(path).getFileName();
            Path file = path.equals("/list") ? adFile
                    : name == null ? null : adFile.resolveSibling(name.toString());
            if (file != null && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(path.equals("/list") ? 404 : 200, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("ad server: listening on http://localhost:" + server.port() + "/list");
    }
}
