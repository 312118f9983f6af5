/*
 * Decides whether the latest release is announced: only when enabled, newer than the running
 * client, built for this Minecraft version (when both are known) and not announced before. The
 * page is the release's changelog or download link, resolved against the backend when relative.
 */
package dev.sydetor.remote;

import dev.sydetor.protocol.v1.ProtocolV1;

import java.net.URI;
import java.util.Optional;

public record UpdateNotice(String version, String headline, URI page) {
    public static Optional<UpdateNotice> check(boolean enabled, String clientVersion, String minecraftVersion,
                                               ProtocolV1.ReleaseResponse response, String announced, String backendUrl) {
        var release = response == null ? null : response.latest();
        if (!enabled || release == null || release.version() == null || release.version().equals(announced)
                || compare(release.version(), clientVersion) <= 0) return Optional.empty();
        if (minecraftVersion != null && release.minecraftVersion() != null && !release.minecraftVersion().equals(minecraftVersion))
            return Optional.empty();
        String link = present(release.changelogUrl()) ? release.changelogUrl() : present(release.downloadUrl()) ? release.downloadUrl() : "";
        URI page = backendUrl == null ? URI.create(link) : URI.create(backendUrl).resolve(link);
        return Optional.of(new UpdateNotice(release.version(), "Mixel Companion " + release.version()
                + " is available (you have " + clientVersion + ")", page));
    }

    private static boolean present(String s) { return s != null && !s.isBlank(); }

    /** Compares dotted numeric versions; 0 when the client version has no digits (e.g. "unknown"). */
    static int compare(String a, String b) {
        String[] x = digits(a), y = digits(b);
        if (y.length == 0) return 0;
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static String[] digits(String v) {
        String d = v == null ? "" : v.replaceFirst("^[^0-9]+", "");
        return d.isEmpty() ? new String[0] : d.split("[^0-9]+");
    }

    private static long part(String[] p, int i) { return i < p.length && !p[i].isEmpty() ? Long.parseLong(p[i]) : 0; }
}
