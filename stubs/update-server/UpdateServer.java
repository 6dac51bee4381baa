// Stand-in for the app's version API server, which can't be had here. It serves one web app
// package made from a folder (by default the bundled web app stand-in, its package.json given a
// higher version), as the app expects:
//   GET /tv/?get_version&current=<version>&dir=<root>&type=android
//     -> {"action":"update","zip":<url>,"version":<v>} while current differs from the package's
//        version, {"version":<v>} once it matches; with the start option "wipe" or "reset", that
//        action instead.
//   GET /package.zip -> the package: the folder's files under onvo-tv-main/.
// Run: java stubs/update-server/UpdateServer.java [--port 5001] [--dir stubs/nodejs-project]
//        [--version 2.0.0] [wipe|reset]
// and start the app with -Dtv.versionApi=http://localhost:5001
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        int port = 5001;
        Path dir = Path.of("stubs/nodejs-project");
        String version = "2.0.0";
        String action = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--dir" -> dir = Path.of(args[++i]);
                case "--version" -> version = args[++i];
                case "wipe", "reset" -> action = args[i];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        byte[] zip = pack(dir, version);
        String zipUrl = "http://localhost:" + port + "/package.zip";
        String packageVersion = version;
        String startAction = action;

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tv/", exchange -> {
            String current = query(exchange).getOrDefault("current", "");
            String answer;
            if ("reset".equals(startAction)) {
                answer = "{\"action\":\"reset\",\"version\":\"" + packageVersion + "\"}";
            } else if ("wipe".equals(startAction) || !current.equals(packageVersion)) {
                String act = startAction == null ? "update" : startAction;
                answer = "{\"action\":\"" + act + "\",\"zip\":\"" + zipUrl + "\",\"version\":\"" + packageVersion + "\"}";
            } else {
                answer = "{\"version\":\"" + packageVersion + "\"}";
            }
            System.out.println("version query current=" + current + " -> " + answer);
            send(exchange, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/package.zip", exchange -> {
            System.out.println("package download, " + zip.length + " bytes");
            send(exchange, "application/zip", zip);
        });
        server.start();
        System.out.println("version server on " + port + ": package " + version + " from " + dir
            + (action == null ? "" : ", answering " + action));
    }

    /** The folder's files under onvo-tv-main/, its package.json carrying the given version. */
    static byte[] pack(Path dir, String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir)) {
            zip.putNextEntry(new ZipEntry("onvo-tv-main/"));
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                String name = dir.relativize(file).toString().replace('\\', '/');
                byte[] content = Files.readAllBytes(file);
                if (name.equals("package.json")) {
                    content = new String(content, StandardCharsets.UTF_8)
                        .replaceFirst("\"version\"\\s*:\\s*\"[^\"]*\"", "\"version\": \"" + version + "\"")
                        .getBytes(StandardCharsets.UTF_8);
                }
                zip.putNextEntry(new ZipEntry("onvo-tv-main/" + name));
                zip.write(content);
            }
        }
        return bytes.toByteArray();
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
