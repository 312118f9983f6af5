/*
 * The companion's own state: known accounts, play sessions, job progress per account and the
 * debug setting, kept in <gameDir>/sydetor/context.json. Changes mark the state dirty; saveIfDue
 * writes a dirty state at most once a minute, save writes it at once. rolloverDaily clears the
 * experience gained today when the date changes.
 */
package dev.sydetor.core;

import dev.sydetor.leveltracker.JobTracker;
import dev.sydetor.persistence.JsonStorage;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import org.slf4j.Logger;

/**
 * Only the Saved object is written. The public fields point at its parts, so changes made through
 * them reach context.json on the next save.
 */
public final class CompanionContext {
    private static final String FILE = "context.json";
    private static final long SAVE_INTERVAL_MILLIS = 60_000;
    public final Map<UUID, Account> accounts;
    public final Sessions sessions;
    public final JobTracker tracker;
    public final Settings settings;
    private final JsonStorage storage;
    private final Saved saved;
    private boolean dirty;
    /**
     * Starts at construction, so a change made right after startup waits a full minute before
     * saveIfDue writes it.
     */
    private long lastSave = System.currentTimeMillis();

    public record Account(UUID id, String name) {}

    public record Session(UUID account, String name, long start, long end) {}

    public static final class Settings { public boolean debugMode; }

    public static final class Sessions {
        private final List<Session> history = new ArrayList<>();
        /**
         * The running session is transient. Only sessions closed by finish go into history.
         */
        private transient Account active;
        private transient long start;

        /**
         * Calling begin again without finish drops the earlier session unrecorded.
         */
        public void begin(Account account, long now) { active = account; start = now; }

        public Account activeAccount() { return active; }

        /**
         * Returns a copy, so callers cannot change the stored history.
         */
        public List<Session> history() { return List.copyOf(history); }

        /**
         * Returns false when no session was begun. Otherwise it records the start from begin and
         * clears the active account, so a second call records nothing.
         */
        public boolean finish(long now) {
            if (active == null) return false;
            history.add(new Session(active.id(), active.name(), start, now));
            active = null;
            return true;
        }
    }

    static final class Saved {
        Map<UUID, Account> accounts = new HashMap<>();
        Sessions sessions = new Sessions();
        JobTracker tracker = new JobTracker();
        Settings settings = new Settings();
        /**
         * A fresh state takes today's date, so rolloverDaily does not reset anything on the day
         * the state is created.
         */
        String day = LocalDate.now().toString();
    }

    public CompanionContext(Logger logger) {
        storage = new JsonStorage(FabricLoader.getInstance().getGameDir().resolve("sydetor"), logger);
        saved = storage.load(FILE, Saved.class, Saved::new);
        var defaults = new Saved();
        // Each part missing from the file is replaced by a default. The default is written back
        // into saved, so the field and the saved object share one instance.
        accounts = saved.accounts = saved.accounts == null ? defaults.accounts : saved.accounts;
        sessions = saved.sessions = saved.sessions == null ? defaults.sessions : saved.sessions;
        tracker = saved.tracker = saved.tracker == null ? defaults.tracker : saved.tracker;
        settings = saved.settings = saved.settings == null ? defaults.settings : saved.settings;
    }

    public void seen(UUID id, String name) {
        var known = accounts.get(id);
        // A repeated sighting under the same name changes nothing. A new name replaces the entry
        // and marks the state dirty.
        if (known != null && known.name().equals(name)) return;
        accounts.put(id, new Account(id, name));
        markDirty();
    }

    public void markDirty() { dirty = true; }

    public void save() {
        storage.save(FILE, storage.encode(saved));
        // Clears both flags: JobTracker sets its own changed flag, which counts as an unsaved
        // change just like dirty.
        dirty = tracker.changed = false;
        lastSave = System.currentTimeMillis();
    }

    /**
     * Example: after a change 10 s past the last save, calls do nothing until 60 s have passed.
     * Then one write happens.
     */
    public void saveIfDue() { if ((dirty || tracker.changed) && System.currentTimeMillis() - lastSave >= SAVE_INTERVAL_MILLIS) save(); }

    public void rolloverDaily() {
        String today = LocalDate.now().toString();
        // Compares the ISO text of the local date, so any change of date counts, including the
        // clock moving backwards.
        if (today.equals(saved.day)) return;
        saved.day = today;
        // Clears today's gains for every account. Job levels and experience stay.
        tracker.resetDaily();
        markDirty();
    }
}
