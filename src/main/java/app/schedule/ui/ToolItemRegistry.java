/*
 * Registry of toolbar items keyed by command id, bound to a TaskTabHost; it iterates over the
 * registered items and looks one up by id.
 */
package app.schedule.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.ToolItem;

public class ToolItemRegistry implements Iterable<ToolItem> {

    /**
     * Registering the same id again replaces the earlier item, and iteration follows HashMap
     * order, not registration order.
     */
    private HashMap<String, ToolItem> items;
    final TaskTabHost host;

    public ToolItemRegistry(TaskTabHost host) {
        this.host = host;
        this.items = new HashMap<>();
    }

    public void register(String commandId, ToolItem item) {
        items.put(commandId, item);
    }

    @Override
    public Iterator<ToolItem> iterator() {
        return items.values().iterator();
    }

    @Override
    public void forEach(Consumer<? super ToolItem> action) {
        items.values().forEach(action);
    }

    @Override
    public Spliterator<ToolItem> spliterator() {
        return items.values().spliterator();
    }

    /**
     * Returns null for an id that was never registered.
     */
    public ToolItem get(String commandId) {
        return items.get(commandId);
    }

}
