/*
 * Defines a tree of shortcut categories, each with a display label and an optional parent. The
 * parent links give two recursive walks up to the root. One tests whether a category lies under
 * another, and the other builds the root-to-leaf path used for display and filtering.
 */
package t3.utils.fields;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories for all the shortcuts we have.
 */
public enum ShortcutCategory {
    /**
     * A parent must be declared before its children, because an enum constant cannot refer by name
     * to a later constant.
     */
    MAIN_MENU("Main menu"),
    MAIN_MENU_FILE(MAIN_MENU, "File"),
    MAIN_MENU_FILE_LOAD(MAIN_MENU_FILE, "Load"),
    MAIN_MENU_FILE_SAVE(MAIN_MENU_FILE, "Save"),
    MAIN_MENU_TASK(MAIN_MENU, "Task"),
    MAIN_MENU_EDIT(MAIN_MENU, "Edit"),
    MAIN_MENU_DATABASE(MAIN_MENU, "Database"),
    MAIN_MENU_COLLECTION(MAIN_MENU, "Collection"),
    MAIN_MENU_INDEX(MAIN_MENU, "Index"),
    MAIN_MENU_DOCUMENT(MAIN_MENU, "Document"),
    MAIN_MENU_GRIDFS(MAIN_MENU, "GridFS"),
    MAIN_MENU_VIEW(MAIN_MENU, "View"),
    GENERAL("General actions"),
    QUICK_CONNECT("Quick connect"),
    CONNECTION_TREE("Connection tree"),
    CODE_EDITORS("Code editors"),
    RESULT_VIEWS("Result views"),
    FIND_REPLACE("Find & replace"),
    HISTORY_BOOKMARK_MANAGER("History & bookmark manager"),
    INTELLISHELL("IntelliShell"),
    SQL("SQL tab"),
    AGGREGATION("Aggregation editor"),
    COMPARE_AND_SYNC("Compare & sync"),
    TASKS("Tasks"),
    EXPORT("Export"),
    DATA_MASKING("Data masking"),
    MIGRATION_TO_SQL("MongoDB \u2192 SQL Migration"),
    STORED_FUNCTIONS("Stored functions tab"),
    SESSION_RESTORE("Session restore"),
    COLLECTION("Collection tab"),
    GLOBAL_QUERY_MANAGER("Query manager tab"),
    INDEX_MANAGER("Index manager tab"),

    ;

    private final ShortcutCategory parent;
    private final String displayString;

    ShortcutCategory(String displayString) {
        // A null parent marks a root category, and it is where both recursive walks stop.
        this.parent = null;
        this.displayString = displayString;
    }

    ShortcutCategory(ShortcutCategory parent, String displayString) {
        this.parent = parent;
        this.displayString = displayString;
    }

    public ShortcutCategory getParent() {
        return parent;
    }

    public String getDisplayString() {
        return displayString;
    }

    /**
     * Whether this is the given category directly or whether it is a (grand)child of that category.
     */
    public boolean equalsOrIsChildOf(ShortcutCategory category) {
        if (category == this) {
            return true;
        } else if (parent == null) {
            return false;
        } else {
            // Climbs one level per call. MAIN_MENU_FILE_LOAD tested against MAIN_MENU checks
            // MAIN_MENU_FILE and then MAIN_MENU, which is true. Tested against GENERAL, it reaches
            // the root and returns false.
            return parent.equalsOrIsChildOf(category);
        }
    }

    /**
     * Returns the full path from the root down to this category.
     * The path will at least contain exactly one element: `this`.
     */
    public List<ShortcutCategory> getPath() {
        List<ShortcutCategory> list;
        if (parent == null) {
            // The root creates a new list on each call, so callers may change the result freely.
            list = new ArrayList<>();
        } else {
            list = parent.getPath();
        }
        // Each level adds itself after its ancestors, giving root-first order. MAIN_MENU_FILE_LOAD
        // gives [MAIN_MENU, MAIN_MENU_FILE, MAIN_MENU_FILE_LOAD].
        list.add(this);
        return list;
    }
}
