/*
 * Named server privilege action with a changeable description, listed and filtered by its name and
 * shown with one shared icon. Equality and hashing depend on the name alone.
 */
package t3.utils.permission;

import java.util.Objects;

import org.eclipse.swt.graphics.Image;

import app.utils.FilterableItem;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * A privilege action of the server, such as "find" or "insert", with its description. Two actions
 * are equal when their names are.
 */
public class Action implements FilterableItem {

    private final String name;

    private String description;

    public Action(String name) {
        // The description starts as the empty string, not null.
        this(name, "");
    }

    public Action(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The description plays no part in equals or hashCode, so changing it keeps an action's place
     * in hash-based sets.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public static Image getIcon() {
        return ImageRegistry.getImage(IconName.Run);
    }

    @Override
    public String getFilterableText() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses getClass rather than instanceof, a subclass instance never equals a
        // plain Action with the same name.
        if (o == null || getClass() != o.getClass()) return false;
        // Two actions whose names are both null are equal, and both hash to 0.
        return Objects.equals(name, ((Action) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
