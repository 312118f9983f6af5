/*
 * Reads and writes the companion's JSON files in one data folder (<gameDir>/sydetor) with Gson.
 * load falls back to the supplier's value when a file is missing, unreadable or holds null; save
 * writes through a temporary file so a crash never leaves half a file behind.
 */
package dev.sydetor.persistence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;

import org.slf4j.Logger;

public final class JsonStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private final Path directory;
    private final Logger logger;

    public JsonStorage(Path directory, Logger logger) {
        this.directory = directory;
        this.logger = logger;
    }

    public Path directory() { return directory; }

    public <T> T load(String name, Class<T> type, Supplier<T> fallback) {
        Path file = directory.resolve(name);
        if (!Files.isRegularFile(file)) return fallback.get();
        try {
            T value = GSON.fromJson(Files.readString(file), type);
            return value == null ? fallback.get() : value;
        } catch (IOException | RuntimeException exception) {
            logger.warn("Cannot read {}, using defaults", file, exception);
            return fallback.get();
        }
    }

    public void save(String name, String json) {
        try {
            Files.createDirectories(directory);
            Path temp = directory.resolve(name + ".tmp");
            Files.writeString(temp, json);
            Files.move(temp, directory.resolve(name), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException exception) {
            logger.warn("Cannot write {}", name, exception);
        }
    }

    public String encode(Object value) { return GSON.toJson(value); }

    public <T> T decode(String json, Class<T> type) { return GSON.fromJson(json, type); }
}
