/*
 * Holds a menu item's title, its description and the action run when it is chosen, all in final
 * fields.
 */
package t3.utils.gui.diagnostics;

public class MenuEntry {
    public final String title;
    public final String description;
    public final Runnable action;

    public MenuEntry(String title, String description, Runnable action) {
        this.title = title;
        this.description = description;
        this.action = action;
    }
}
