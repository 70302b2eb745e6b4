package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of menu entries built before the menu they go into; {@link MenuUtils#addItems} adds
 * them to a menu in the order they were added here.
 */
public class MenuItemGroup {

    /** One entry: its text, whether it can be picked, and what picking it runs; a separator has no text. */
    static final class Item {
        final String text;
        final boolean enabled;
        final Runnable action;

        Item(String text, boolean enabled, Runnable action) {
            this.text = text;
            this.enabled = enabled;
            this.action = action;
        }
    }

    final List<Item> items = new ArrayList<>();

    public void addItem(String text, boolean enabled, Runnable action) {
        items.add(new Item(text, enabled, action));
    }

    public void add(String text, boolean enabled, Runnable action) {
        addItem(text, enabled, action);
    }

    public void add(String text, Runnable action) {
        addItem(text, true, action);
    }

    /** A separator, left out when nothing precedes it or another separator does. */
    public void addSeparator() {
        if (!items.isEmpty() && items.get(items.size() - 1).text != null) {
            items.add(new Item(null, false, null));
        }
    }
}
