// Stand-in for the game's server, which is not rebuilt. It serves the calls the app makes from the
// data files beside it (data/packs.json, data/<NAME>.json, data/images/), on the loopback address:
//   GET  <base>/packs                   the pack list
//   GET  <base>/packs/<NAME>/preview    the pack with its first hand
//   GET  <base>/packs/<NAME>/download   the whole pack; "Forbidden" for a pack that must be bought
//   POST <base>/packs/<NAME>/buy        the whole pack when the request carries a purchase token
//   GET  <base>/register                registers the device
//   GET  <base>/<image name>            the pack art
// where <base> is http://127.0.0.1:<port>/api/v2. The query string the app appends is accepted as it comes.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Each request goes through handle, which strips the /api/v2 prefix, splits the rest on slashes
 * and picks a route by segment count. Pack routes go to servePack, which reads the pack file
 * afresh on each request, trims a preview to its first hand, and answers with either the pack or a
 * 403. Every reply is written by send with its full length, and a RuntimeException or IOException
 * from a route is answered with a 500.
 */
public class GameServerStandIn {
    static final String BASE_PATH = "/api/v2";
    static final int TYPE_FREE = 1;
    static final int TYPE_BONUS = 2;

    final Path dataDir;
    final HttpServer server;

    /** Serves dataDir on the loopback address; port 0 takes a free port. */
    public GameServerStandIn(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String[] parts = path.startsWith(BASE_PATH + "/") ? path.substring(BASE_PATH.length() + 1).split("/") : new String[0];
        try {
            if (parts.length == 1 && parts[0].equals("packs")) {
                send(exchange, 200, "application/json", Files.readAllBytes(dataDir.resolve("packs.json")));
            } else if (parts.length == 1 && parts[0].equals("register")) {
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 3 && parts[0].equals("packs")) {
                servePack(exchange, parts[1].toUpperCase(Locale.ROOT), parts[2], query);
            } else if (parts.length >= 1 && Files.isRegularFile(dataDir.resolve(String.join("/", parts)).normalize())
                    && dataDir.resolve(String.join("/", parts)).normalize().startsWith(dataDir.resolve("images"))) {
                send(exchange, 200, "image/png", Files.readAllBytes(dataDir.resolve(String.join("/", parts)).normalize()));
            } else {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, "text/plain", ("Error " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    void servePack(HttpExchange exchange, String name, String call, String query) throws IOException {
        Path file = dataDir.resolve(name + ".json");
        if (!name.matches("[A-Z0-9_]+") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject pack = new Gson().fromJson(Files.readString(file), JsonObject.class);
        int type = pack.get("type").getAsInt();
        boolean allowed;
        if (call.equals("preview") && exchange.getRequestMethod().equals("GET")) {
            if (pack.has("hands")) {
                JsonArray first = new JsonArray();
                if (pack.getAsJsonArray("hands").size() > 0) {
                    first.add(pack.getAsJsonArray("hands").get(0));
                }
                pack.add("hands", first);
            }
            allowed = true;
        } else if (call.equals("download") && exchange.getRequestMethod().equals("GET")) {
            allowed = type == TYPE_FREE || type == TYPE_BONUS;
        } else if (call.equals("buy") && exchange.getRequestMethod().equals("POST")) {
            exchange.getRequestBody().readAllBytes();
            String token = parameter(query, "purchase_token");
            allowed = token != null && !token.isEmpty();
        } else {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (allowed) {
            send(exchange, 200, "application/json", new Gson().toJson(pack).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns the value of the first pair whose name matches. A pair without '=' or with an empty
     * name is skipped, and a null query gives null.
     */
    static String parameter(String query, String key) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(key)) {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
