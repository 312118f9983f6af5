/*
 * JSON over java.net.http to the backend: paths are relative to ProtocolV1.BASE_PATH, bodies are
 * the ProtocolV1 records in Gson form. A reply outside 2xx or a failed connection is an IOException.
 */
package dev.sydetor.remote;

import com.google.gson.Gson;
import dev.sydetor.protocol.v1.ProtocolV1;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * One HttpClient is shared by all requests. Apart from it, the base path and the user agent, the
 * transport keeps no state between calls.
 */
public final class HttpBackendTransport {
    private static final Gson GSON = new Gson();
    /**
     * Connections time out after 5 seconds, and each whole request after 10 seconds.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    private final String base;
    private final String userAgent;

    public HttpBackendTransport(URI backend, String userAgent) {
        // Trailing slashes on the backend URI are trimmed before BASE_PATH is appended, so the
        // joined path has no doubled slash. Paths passed to get and post are appended as given.
        this.base = backend.toString().replaceAll("/+$", "") + ProtocolV1.BASE_PATH;
        this.userAgent = userAgent;
    }

    public <T> T get(String path, String token, Class<T> type) throws IOException {
        return send(request(path, token).GET(), type);
    }

    public <T> T post(String path, String token, Object body, Class<T> type) throws IOException {
        // The body is serialised with Gson, and the JSON content type is sent only with POST.
        return send(request(path, token).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body), StandardCharsets.UTF_8)), type);
    }

    private HttpRequest.Builder request(String path, String token) {
        var builder = HttpRequest.newBuilder(URI.create(base + path)).timeout(Duration.ofSeconds(10)).header("User-Agent", userAgent);
        // A null token sends no Authorization header, so the request goes unauthenticated.
        return token == null ? builder : builder.header("Authorization", "Bearer " + token);
    }

    private <T> T send(HttpRequest.Builder request, Class<T> type) throws IOException {
        HttpResponse<String> response;
        try {
            response = http.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers see a single IOException
            // type while the thread stays marked interrupted.
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
        // Integer division picks the status class: 204 / 100 is 2 and passes, while 404 / 100 is 4
        // and fails.
        if (response.statusCode() / 100 != 2) {
            ProtocolV1.ErrorResponse error = null;
            // Reading the error body is best effort: a non-JSON body just leaves the message out.
            try { error = GSON.fromJson(response.body(), ProtocolV1.ErrorResponse.class); } catch (RuntimeException ignored) {}
            throw new IOException("HTTP " + response.statusCode() + (error == null || error.message() == null ? "" : ": " + error.message()));
        }
        // A body that does not parse becomes an IOException. An empty 2xx body gives null from
        // Gson rather than an exception.
        try { return GSON.fromJson(response.body(), type); } catch (RuntimeException e) { throw new IOException("bad reply: " + e.getMessage(), e); }
    }
}
