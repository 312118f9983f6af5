/* Stand-in for Fabric API's Event: holds callbacks in registration order; invoker() calls them all. */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();
    private static final Map<Object, Map<String, Event<?>>> PER_SCREEN = new WeakHashMap<>();
    private final List<T> handlers = new ArrayList<>();
    private final T invoker;

    private Event(Function<List<T>, T> combine) { invoker = combine.apply(handlers); }

    /** A global event; combine turns the live callback list into the invoker. */
    public static synchronized <T> Event<T> of(Function<List<T>, T> combine) {
        var event = new Event<>(combine); ALL.add(event); return event;
    }

    /** The event named name that belongs to one screen instance, created on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Event<T> of(Object screen, String name, Function<List<T>, T> combine) {
        return (Event<T>) PER_SCREEN.computeIfAbsent(screen, s -> new HashMap<>())
                .computeIfAbsent(name, n -> new Event<>(combine));
    }

    /** A screen's own events start empty each time it is initialised, as in Fabric API. */
    public static synchronized void clearScreen(Object screen) { PER_SCREEN.remove(screen); }

    /** Stand-in only: forgets every registered callback (Host.start). */
    public static synchronized void resetAll() { ALL.forEach(e -> e.handlers.clear()); PER_SCREEN.clear(); }

    public void register(T callback) { handlers.add(callback); }
    public T invoker() { return invoker; }
    /** Stand-in only: how many callbacks are registered. */
    public int size() { return handlers.size(); }
}
