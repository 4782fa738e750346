/*
 * Stand-in for the hosted data server that com.belsaNo.adslibrary asks for its ad rows (ads are
 * not rebuilt): GET /v1/data/<Table> answers {"data":[rows]} from stubs/ads-data/<Table>.json,
 * keeping the rows that match the request's where=Column!='value' (or Column='value') and sorting
 * them by its sortBy=Column asc|desc; GET /files/<name> serves stubs/ads-data/files/<name>.
 * A row value starting with "/" is a path on this server and is answered as a full address.
 * Start it from the project's root: java stubs/java/adserver/AdDataServer.java <port>
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdDataServer {
    static final Path DATA = Path.of("stubs", "ads-data");
    static final Pattern ROW = Pattern.compile("\\{[^}]*\\}");
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"[^\"]*\"|[-\\d.]+)");
    static final Pattern WHERE = Pattern.compile("(\\w+)\\s*(!?=)\\s*'([^']*)'");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Starts the server on 127.0.0.1 at port (0 takes a free one); stop(0) it when done. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/data/", AdDataServer::table);
        server.createContext("/files/", exchange -> {
            Path file = DATA.resolve(exchange.getRequestURI().getPath().substring(1));
            send(exchange, Files.isRegularFile(file) ? 200 : 404, Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0]);
        });
        server.start();
        return server;
    }

    static void table(HttpExchange exchange) throws IOException {
        Path file = DATA.resolve(exchange.getRequestURI().getPath().substring("/v1/data/".length()) + ".json");
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        Matcher where = WHERE.matcher(query.getOrDefault("where", ""));
        if (!Files.isRegularFile(file) || query.containsKey("where") && !where.matches()) {
            send(exchange, 400, new byte[0]);
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        Matcher row = ROW.matcher(Files.readString(file));
        while (row.find()) {
            Map<String, String> columns = new LinkedHashMap<>();
            Matcher field = FIELD.matcher(row.group());
            while (field.find()) {
                columns.put(field.group(1), field.group(2));
            }
            rows.add(columns);
        }
        if (query.containsKey("where")) {
            rows.removeIf(r -> unquote(r.getOrDefault(where.group(1), "\"\"")).equals(where.group(3)) != where.group(2).equals("="));
        }
        if (query.containsKey("sortBy")) {
            String[] sort = query.get("sortBy").trim().split("\\s+");
            Comparator<Map<String, String>> order = Comparator.comparing(r -> r.getOrDefault(sort[0], "\"\""), AdDataServer::compare);
            rows.sort(sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? order.reversed() : order);
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringJoiner data = new StringJoiner(",", "{\"data\":[", "]}");
        for (Map<String, String> r : rows) {
            StringJoiner object = new StringJoiner(",", "{", "}");
            r.forEach((k, v) -> object.add("\"" + k + "\":" + (v.startsWith("\"/") ? "\"" + host + v.substring(1) : v)));
            data.add(object.toString());
        }
        send(exchange, 200, data.toString().getBytes(StandardCharsets.UTF_8));
    }

    static int compare(String a, String b) {
        if (a.startsWith("\"") || b.startsWith("\"")) {
            return unquote(a).compareTo(unquote(b));
        }
        return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
    }

    static String unquote(String value) {
        return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
