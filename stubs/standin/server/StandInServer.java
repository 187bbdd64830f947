/*
 * Stand-in for the UMA server and the FIDO UAF server (a sign-in service): one small HTTP server on
 * 127.0.0.1, started by the tests or the example, which point the app at url() (the nexsignUrl, or
 * url() + "uaf/request" and so on for the UAF calls). It keeps its users' keys in memory while it runs.
 *
 * Paths: {prefix}/{tenant}/{app}/uma/v2/... (UmaEndpoints) and /uaf/request, /uaf/response,
 * /uaf/facets (UafEndpoints).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {

    /** An answer: HTTP status and JSON body. */
    static final class Reply {
        final int status;
        final String json;

        Reply(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    private final HttpServer http;
    private final UmaEndpoints uma;
    private final UafEndpoints uaf;

    /** On an ephemeral port. */
    public StandInServer() throws IOException {
        this(0);
    }

    public StandInServer(int port) throws IOException {
        Registrations registrations = new Registrations();
        UafRequests requests = new UafRequests(registrations);
        uma = new UmaEndpoints(registrations, requests);
        uaf = new UafEndpoints(registrations, requests);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The offline key a user's device registered (it verifies the device's offline assertions), or null. */
    public synchronized PublicKey offlineKey(String tenant, String app, String username, String deviceId) {
        return uma.offlineKey(tenant, app, username, deviceId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        try {
            synchronized (this) {
                reply = dispatch(method, path, query, body);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "{\"umaStatusCode\":" + UmaEndpoints.INTERNAL_SERVER_ERROR + ",\"errorMessage\":\"internal error\"}");
        }
        byte[] bytes = reply.json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(String method, String path, Map<String, String> query, String body) {
        int uma = path.indexOf("/uma/v2/");
        if (uma >= 0) {
            String[] prefix = path.substring(0, uma).split("/");
            if (prefix.length >= 2) {
                return this.uma.handle(prefix[prefix.length - 2], prefix[prefix.length - 1],
                        path.substring(uma + "/uma/v2/".length()), query, body);
            }
        } else if (path.startsWith("/uaf/")) {
            return uaf.handle(method, path.substring("/uaf/".length()), body);
        }
        return new Reply(404, "{\"umaStatusCode\":" + UmaEndpoints.UMA_NOT_FOUND + ",\"errorMessage\":\"no such path\"}");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** Runs the server until the process ends: the optional argument is the port. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.url());
    }
}
