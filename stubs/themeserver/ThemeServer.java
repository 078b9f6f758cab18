// Stand-in for the app's theme and ringtone server, which can't be had: serves GET /themes and
// GET /ringtones as the JSON lists that APIInterface asks for, built from the media files of a
// folder (themes/ and ringtones/ in it), and serves those files under /files/.
package themeserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ThemeServer {
    private final File folder;
    private final HttpServer server;

    /** Serves folder on the loopback address; port 0 takes a free port. */
    public ThemeServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String files = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        if (path.equals("/themes")) {
            send(exchange, 200, "application/json", new Gson().toJson(themes(files)).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/ringtones")) {
            send(exchange, 200, "application/json", new Gson().toJson(ringtones(files)).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/") && !path.contains("..") && new File(folder, path.substring(7)).isFile()) {
            File file = new File(folder, path.substring(7));
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private File[] list(String dir) {
        File[] found = new File(folder, dir).listFiles(File::isFile);
        if (found == null) return new File[0];
        Arrays.sort(found);
        return found;
    }

    private static String baseName(File file) {
        String name = file.getName();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** One theme a base name: link is its video if there is one, else its image; thumb is the image. */
    private List<Map<String, String>> themes(String files) {
        Map<String, Map<String, String>> byName = new TreeMap<>();
        for (File file : list("themes")) {
            Map<String, String> theme = byName.computeIfAbsent(baseName(file), name -> new LinkedHashMap<>());
            theme.put("name", baseName(file));
            String url = files + "themes/" + file.getName();
            if (file.getName().endsWith(".mp4")) {
                theme.put("link", url);
            } else {
                theme.putIfAbsent("link", url);
                theme.put("thumb", url);
            }
        }
        return new ArrayList<>(byName.values());
    }

    private List<Map<String, Object>> ringtones(String files) {
        List<Map<String, Object>> ringtones = new ArrayList<>();
        for (File file : list("ringtones")) {
            Map<String, Object> ringtone = new LinkedHashMap<>();
            ringtone.put("id", ringtones.size() + 1);
            ringtone.put("name", baseName(file));
            ringtone.put("link", files + "ringtones/" + file.getName());
            ringtones.add(ringtone);
        }
        return ringtones;
    }

    /** Arguments: the media folder, and the port (8080 when not given). */
    public static void main(String[] args) throws IOException {
        ThemeServer server = new ThemeServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " at " + server.getBaseUrl());
    }
}
