/*
 * Where the backend is: the JVM property sydetor.backend, else the environment variable
 * SYDETOR_BACKEND. Off when neither names one or the value is not an http(s) URL; plain http is
 * accepted for a loopback host or in a development environment.
 */
package dev.sydetor.remote;

import java.net.URI;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

public record NetworkSettings(URI url, String reason) {
    public boolean enabled() { return url != null; }

    public Optional<URI> backend() { return Optional.ofNullable(url); }

    public static NetworkSettings resolve(Properties properties, Map<String, String> env, boolean dev) {
        String value = properties.getProperty("sydetor.backend");
        if (value == null || value.isBlank()) value = env.get("SYDETOR_BACKEND");
        if (value == null || value.isBlank()) return new NetworkSettings(null, "no backend set (-Dsydetor.backend or SYDETOR_BACKEND)");
        URI uri;
        try { uri = URI.create(value.trim()); } catch (IllegalArgumentException e) { return new NetworkSettings(null, "invalid backend URL " + value); }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (uri.getHost() == null || !(scheme.equals("https") || scheme.equals("http")))
            return new NetworkSettings(null, "backend URL must be http(s): " + value);
        boolean loopback = uri.getHost().equals("localhost") || uri.getHost().startsWith("127.") || uri.getHost().equals("[::1]");
        if (scheme.equals("http") && !loopback && !dev) return new NetworkSettings(null, "plain http only to a loopback host: " + value);
        return new NetworkSettings(uri, "backend " + uri);
    }
}
