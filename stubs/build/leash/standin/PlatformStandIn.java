/*
 * A stand-in of the Leash platform, not the platform: it serves the platform's integration calls
 * on this machine so that the library can be run and tested where the platform can't be reached.
 * Sign-in is not rebuilt: any non-empty bearer token is taken, and every call acts as the one user
 * whose login is given at start. Only the "github" integration is served, kept in memory.
 */
package build.leash.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves POST /api/integrations/{integration}/{action}: 200 with the result as JSON, or a 4xx
 * status with {"error": message}.
 */
public final class PlatformStandIn {
    /** A call that is refused: the HTTP status and the message the platform answers with. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final GithubStandIn github;

    /** Starts serving on port of this machine (0 takes a free one), signed in as login. */
    public PlatformStandIn(int port, String login) throws IOException {
        github = new GithubStandIn(login);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/integrations/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange);
        } catch (Failure failure) {
            status = failure.status;
            answer = Map.of("error", failure.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = Map.of("error", String.valueOf(e));
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) throw new Failure(405, "only POST is served");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
            throw new Failure(401, "a bearer token is required");
        }
        // "", "api", "integrations", integration, action
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 5 || !"github".equals(parts[3])) {
            throw new Failure(404, "unknown integration " + (parts.length > 3 ? parts[3] : ""));
        }
        String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> args = GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        return github.call(parts[4], args == null ? new HashMap<>() : args);
    }

    /**
     * Serves on the port given first (8080 when absent), signed in as the login given second
     * ("developer" when absent), until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        PlatformStandIn platform = new PlatformStandIn(
                args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "developer");
        System.out.println("Leash platform stand-in on http://localhost:" + platform.port()
                + ", signed in as " + platform.github.login);
    }
}
