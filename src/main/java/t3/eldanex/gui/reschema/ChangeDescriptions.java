package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.utils.connman.OpenConnection;
import t3.eldanex.gui.reschema.changes.ChangeDescription;

/**
 * Keeps the change descriptions of a Reschema unit per target collection and writes them out: each
 * collection's list goes to the listener registered for it (its tab in the log area), and every
 * change added while running is logged.
 */
class ChangeDescriptions
{
    private final OpenConnection connection;
    private final SourceItem source;
    private final Consumer<String> log;

    private final Map<CollectionRef, List<ChangeDescription>> changes = new LinkedHashMap<>();
    private final Map<CollectionRef, Consumer<String>> listeners = new HashMap<>();
    private boolean running;

    ChangeDescriptions(OpenConnection connection, SourceItem source, Consumer<String> log)
    {
        this.connection = connection;
        this.source = source;
        this.log = log;
    }

    /** Starts writing out: the collections known so far are shown. */
    synchronized void start()
    {
        running = true;
        changes.keySet().forEach(this::publish);
    }

    /** Stops writing out; the listeners are dropped. */
    synchronized void stop()
    {
        running = false;
        listeners.clear();
    }

    synchronized void addCollection(CollectionRef ref)
    {
        changes.putIfAbsent(ref, new ArrayList<>());
        publish(ref);
    }

    synchronized void removeCollection(CollectionRef ref)
    {
        changes.remove(ref);
        listeners.remove(ref);
    }

    /** The listener gets the collection's changes now and whenever they change. */
    synchronized void registerListener(CollectionRef ref, Consumer<String> listener)
    {
        listeners.put(ref, listener);
        publish(ref);
    }

    synchronized void addChange(ChangeDescription change)
    {
        changes.computeIfAbsent(change.getRef(), r -> new ArrayList<>()).add(change);
        if (running) {
            log.accept(change.getRef().getDisplayPath() + ": " + change.getDescription());
        }
        publish(change.getRef());
    }

    synchronized void clearChanges()
    {
        changes.values().forEach(List::clear);
        changes.keySet().forEach(this::publish);
    }

    synchronized void clearCollectionChanges(CollectionRef ref)
    {
        List<ChangeDescription> list = changes.get(ref);
        if (list != null) {
            list.clear();
        }
        publish(ref);
    }

    /** One line per change: the target field's path and what happens to it. */
    private void publish(CollectionRef ref)
    {
        Consumer<String> listener = listeners.get(ref);
        if (!running || listener == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (ChangeDescription change : changes.getOrDefault(ref, new ArrayList<>())) {
            text.append("// ").append(change.getPath()).append(": ").append(change.getDescription()).append('\n');
        }
        listener.accept(text.toString());
    }
}
