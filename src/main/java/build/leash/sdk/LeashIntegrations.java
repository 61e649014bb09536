package build.leash.sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

/**
 * Client of the Leash platform's integrations. Each call is one HTTP request to the platform,
 * signed with the bearer token given at construction.
 */
public class LeashIntegrations {
    /** Writes null values, so a key put with null reaches the platform as JSON null. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpClient http = HttpClient.newHttpClient();
    private final String platformUrl;
    private final String authToken;

    public LeashIntegrations(String platformUrl, String authToken) {
        this.platformUrl = platformUrl;
        this.authToken = authToken;
    }

    /**
     * Sends POST {platformUrl}/api/integrations/{integration}/{action} with args as a JSON object
     * and returns the answer's JSON as plain Objects: maps, lists, Double numbers, strings,
     * booleans and null. A status other than 2xx throws LeashError with the answer's "error"
     * string, or the status where there is none.
     */
    public Object call(String integration, String action, Map<String, Object> args) throws LeashError {
        HttpRequest request = HttpRequest.newBuilder(
                        URI.create(platformUrl + "/api/integrations/" + integration + "/" + action))
                .header("Authorization", "Bearer " + authToken)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(args)))
                .build();
        HttpResponse<String> response;
        try {
            response = http.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new LeashError(integration + "/" + action + " failed: " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new LeashError(integration + "/" + action + " was interrupted", e);
        }
        boolean ok = response.statusCode() / 100 == 2;
        Object body;
        try {
            body = GSON.fromJson(response.body(), Object.class);
        } catch (JsonParseException e) {
            if (ok) throw new LeashError(integration + "/" + action + " answered with no JSON", e);
            body = null;
        }
        if (ok) return body;
        Object error = body instanceof Map ? ((Map<?, ?>) body).get("error") : null;
        throw new LeashError(error instanceof String ? (String) error : "HTTP status " + response.statusCode());
    }
}
