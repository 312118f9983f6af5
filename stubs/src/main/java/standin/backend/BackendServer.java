/*
 * Stand-in for the maker's market backend, which cannot be had: a small HTTP server on 127.0.0.1
 * serving the /v1 requests that RemoteSyncService sends. It keeps what clients post in memory
 * (and writes it to <dataDir>/received.json), answers listings and search from posted
 * observations (valued against the market's estimatedMarketValue in markets.json, if any), and answers
 * canonicals, deals, alerts (STRONG deals), the latest release and markets from canonicals.json,
 * deals.json, release.json and markets.json in dataDir.
 * Run: java standin.backend.BackendServer <port> <dataDir>
 */
package standin.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public final class BackendServer implements AutoCloseable {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
    private final HttpServer server;
    private final Path dataDir;
    private final Map<String, List<JsonElement>> received = new LinkedHashMap<>();

    public BackendServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        var backend = new BackendServer(Integer.parseInt(args[0]), Path.of(args[1])).start();
        System.out.println("Stand-in backend on http://127.0.0.1:" + backend.port() + " (data " + args[1] + ")");
        Thread.currentThread().join();
    }

    public BackendServer start() { server.start(); return this; }

    public int port() { return server.getAddress().getPort(); }

    @Override public void close() { server.stop(0); }

    /** What clients posted of one kind: enroll, observations, variantEvidence, pageCaptures, sales, reports. */
    public synchronized List<JsonElement> received(String kind) { return List.copyOf(received.getOrDefault(kind, List.of())); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(3);
        Map<String, String> query = new HashMap<>();
        if (ex.getRequestURI().getRawQuery() != null) for (var kv : ex.getRequestURI().getRawQuery().split("&")) {
            var p = kv.split("=", 2);
            query.put(p[0], p.length < 2 ? "" : URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        long now = System.currentTimeMillis();
        var reply = new JsonObject();
        reply.addProperty("serverTime", now);
        JsonObject body = ex.getRequestMethod().equals("POST")
                ? JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject() : null;
        int status = 200;
        switch (path) {
            case "/enroll" -> {
                keep("enroll", body);
                reply.addProperty("installationId", UUID.randomUUID().toString());
                reply.addProperty("token", UUID.randomUUID().toString());
            }
            case "/observations", "/sales" -> {
                int accepted = 0, duplicates = 0;
                for (var kind : List.of("observations", "variantEvidence", "pageCaptures", "sales"))
                    if (body.get(kind) instanceof JsonArray items) for (var item : items) {
                        if (received(kind).contains(item)) duplicates++;
                        else { keep(kind, item); accepted++; }
                    }
                reply.addProperty("accepted", accepted); reply.addProperty("duplicates", duplicates);
                reply.addProperty("rejected", 0); reply.add("rejectedItems", new JsonArray());
            }
            case "/reports" -> {
                keep("reports", body);
                reply.addProperty("status", "RECEIVED"); reply.addProperty("serverRevision", 0);
            }
            case "/canonicals" -> {
                long since = Long.parseLong(query.getOrDefault("since", "0")), revision = since;
                var list = new JsonArray();
                for (var c : file("canonicals.json", new JsonArray()).getAsJsonArray()) {
                    long r = c.getAsJsonObject().has("revision") ? c.getAsJsonObject().get("revision").getAsLong() : 1;
                    if (r > since) { list.add(c); revision = Math.max(revision, r); }
                }
                reply.addProperty("protocolVersion", 1); reply.addProperty("canonicalRevision", revision);
                reply.add("canonicals", list); reply.addProperty("hasMore", false);
            }
            case "/deals", "/alerts" -> {
                var list = new JsonArray();
                for (var d : file("deals.json", new JsonArray()).getAsJsonArray()) {
                    var deal = d.getAsJsonObject();
                    if (!deal.has("lastSeen") || deal.get("lastSeen").getAsLong() == 0) deal.addProperty("lastSeen", now);
                    if (path.equals("/deals") || deal.has("grade") && deal.get("grade").getAsString().equals("STRONG")) list.add(deal);
                }
                reply.add("deals", list); reply.addProperty("hasMore", false);
            }
            case "/releases/latest" -> reply.add("latest", file("release.json", JsonNull.INSTANCE));
            case "/market" -> {
                var market = file("markets.json", new JsonObject()).getAsJsonObject().get(query.get("key"));
                if (market == null) status = 404; else reply = market.getAsJsonObject();
            }
            case "/listings", "/search" -> {
                var hits = new LinkedHashMap<String, JsonArray>();
                for (var o : received("observations")) {
                    var obs = o.getAsJsonObject();
                    var item = obs.getAsJsonObject("item");
                    String key = item == null || !item.has("clientFingerprint") ? "" : item.get("clientFingerprint").getAsString();
                    String name = item == null || !item.has("displayName") ? "" : item.get("displayName").getAsString();
                    if (path.equals("/listings") ? key.equals(query.get("key"))
                            : name.toLowerCase(Locale.ROOT).contains(query.getOrDefault("q", "").toLowerCase(Locale.ROOT)))
                        hits.computeIfAbsent(key, k -> new JsonArray()).add(obs);
                }
                if (path.equals("/listings")) {
                    var list = new JsonArray();
                    var market = file("markets.json", new JsonObject()).getAsJsonObject().get(query.get("key"));
                    var estimate = market != null && market.getAsJsonObject().get("estimatedMarketValue") instanceof JsonObject e ? e : null;
                    for (var o : hits.getOrDefault(query.get("key"), new JsonArray())) {
                        var obs = o.getAsJsonObject();
                        var l = new JsonObject();
                        l.addProperty("id", Integer.toUnsignedLong(obs.get("observationId").getAsString().hashCode()));
                        for (var f : List.of("price", "quantity", "category")) if (obs.has(f)) l.add(f, obs.get(f));
                        l.addProperty("state", "ACTIVE"); l.add("firstSeen", obs.get("observedAt")); l.add("lastSeen", obs.get("observedAt"));
                        l.addProperty("sightings", 1); l.addProperty("contributors", 1);
                        list.add(estimate == null ? l : valued(l, estimate));
                    }
                    reply.addProperty("marketKey", query.get("key")); reply.add("listings", list);
                } else {
                    var results = new JsonArray();
                    hits.forEach((key, list) -> {
                        var first = list.get(0).getAsJsonObject();
                        var hit = new JsonObject();
                        hit.addProperty("marketKey", key);
                        for (var f : List.of("itemId", "specialItemId", "displayName", "classification", "enchantments"))
                            if (first.getAsJsonObject("item").has(f)) hit.add(f, first.getAsJsonObject("item").get(f));
                        hit.addProperty("listingCount", list.size()); hit.addProperty("activeListings", list.size());
                        long low = Long.MAX_VALUE, last = 0;
                        for (var o : list) {
                            low = Math.min(low, o.getAsJsonObject().get("price").getAsLong());
                            last = Math.max(last, o.getAsJsonObject().get("observedAt").getAsLong());
                        }
                        hit.addProperty("lowestActive", low); hit.addProperty("lastSeen", last);
                        results.add(hit);
                    });
                    reply.add("results", results); reply.addProperty("hasMore", false);
                }
            }
            default -> status = 404;
        }
        if (status != 200) { reply = new JsonObject(); reply.addProperty("error", "NOT_FOUND"); reply.addProperty("message", path); }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (var out = ex.getResponseBody()) { out.write(bytes); }
    }

    private void keep(String kind, JsonElement value) {
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(value);
        try {
            Files.createDirectories(dataDir);
            Files.writeString(dataDir.resolve("received.json"), GSON.toJson(received));
        } catch (IOException e) {
            System.err.println("Cannot write received.json: " + e);
        }
    }

    /** The listing with its valuation against the market's estimate, made by the mod's own ActiveListingDto.withValuation. */
    private static JsonElement valued(JsonObject listing, JsonElement estimate) {
        try {
            var dto = Class.forName("dev.sydetor.protocol.v1.ProtocolV1$ActiveListingDto");
            var type = Class.forName("dev.sydetor.market.MarketValue$Estimate");
            return GSON.toJsonTree(dto.getMethod("withValuation", type, String.class).invoke(GSON.fromJson(listing, dto), GSON.fromJson(estimate, type), null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonElement file(String name, JsonElement fallback) throws IOException {
        var f = dataDir.resolve(name);
        return Files.isRegularFile(f) ? JsonParser.parseString(Files.readString(f)) : fallback;
    }
}
