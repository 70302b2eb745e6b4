/*
 * Defines each command that can have a keyboard shortcut as an enum constant carrying a category,
 * a description and its default key combinations in preference order. getKeyCombinations reads the
 * user's keymap overrides from AppPreferences on every call and, when the chosen combination is
 * one of the defaults, moves it to the front. getFirstAccelerator, formatFirstKeyCombination and
 * formatKeyCombinations all go through it, so a changed preference shows at their next call. An
 * override can only reorder a constant's defaults, never add a combination the constant does not
 * list.
 */
package t3.utils.fields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;

import t3.utils.preferences.AppPreferences;

/**
 * The commands that have keyboard shortcuts, each with its category, its description and its key
 * combinations. The first combination is the one that menus show as their accelerator.
 */
public enum CommandId {
    /**
     * The first argument of KeyStroke.of is a mask of SWT modifier bits joined with |, with 0 for
     * a key pressed alone; SWT.MOD1 is Command on macOS and Ctrl elsewhere.
     */
    AGGREGATION_ADD_NEW_STAGE(ShortcutCategory.AGGREGATION, "Add new stage", KeyStroke.of(SWT.MOD1, SWT.INSERT)),
    AGGREGATION_MOVE_STAGE_DOWN(ShortcutCategory.AGGREGATION, "Move stage down", KeyStroke.of(SWT.MOD1 | SWT.SHIFT, SWT.ARROW_DOWN)),
    AGGREGATION_MOVE_STAGE_UP(ShortcutCategory.AGGREGATION, "Move stage up", KeyStroke.of(SWT.MOD1 | SWT.SHIFT, SWT.ARROW_UP)),
    AGGREGATION_RUN_PIPELINE(ShortcutCategory.AGGREGATION, "Run pipeline", KeyStroke.of(0, SWT.F5)),
    /**
     * Constants given no KeyStroke get an empty list, so getFirstAccelerator returns 0 and both
     * format methods return "" for them.
     */
    AGGREGATION_SHOW_INPUT_TO_STAGE(ShortcutCategory.AGGREGATION, "Show input to stage"),
    AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR(ShortcutCategory.AGGREGATION, "Show input to stage in editor"),
    AGGREGATION_SHOW_OUTPUT_FROM_STAGE(ShortcutCategory.AGGREGATION, "Show output from stage"),
    AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR(ShortcutCategory.AGGREGATION, "Show output from stage in editor"),
    /**
     * The bare DEL key is also the default of GENERAL_REMOVE_ITEM and INDEX_DROP, as bare F2 is
     * shared by BOOKMARK_RENAME and TASKS_RENAME_TASK.
     */
    BOOKMARK_DELETE(ShortcutCategory.GLOBAL_QUERY_MANAGER, "Delete", KeyStroke.of(0, SWT.DEL)),
    BOOKMARK_DUPLICATE(ShortcutCategory.GLOBAL_QUERY_MANAGER, "Duplicate"),
    BOOKMARK_EDIT_QUERY(ShortcutCategory.GLOBAL_QUERY_MANAGER, "Edit query"),
    BOOKMARK_NEW_FOLDER(ShortcutCategory.GLOBAL_QUERY_MANAGER, "New folder"),
    BOOKMARK_NEW_QUERY(ShortcutCategory.GLOBAL_QUERY_MANAGER, "New query"),
    BOOKMARK_OPEN_QUERY(ShortcutCategory.GLOBAL_QUERY_MANAGER, "Open query"),
    BOOKMARK_RENAME(ShortcutCategory.GLOBAL_QUERY_MANAGER, "Rename", KeyStroke.of(0, SWT.F2)),
    /**
     * The same combination appears in several categories, such as MOD1+C here, in INDEX_COPY and
     * in MAIN_MENU_EDIT_COPY_DOCUMENT; nothing in this enum rejects such repeats.
     */
    CODE_EDITORS_COPY(ShortcutCategory.CODE_EDITORS, "Copy", KeyStroke.of(SWT.MOD1, 'C')),
    CODE_EDITORS_CUT(ShortcutCategory.CODE_EDITORS, "Cut", KeyStroke.of(SWT.MOD1, 'X')),
    CODE_EDITORS_PASTE(ShortcutCategory.CODE_EDITORS, "Paste", KeyStroke.of(SWT.MOD1, 'V')),
    COLLECTION_COPY_WHOLE_QUERY(ShortcutCategory.COLLECTION, "Copy whole query"),
    COLLECTION_PASTE_WHOLE_QUERY(ShortcutCategory.COLLECTION, "Paste whole query"),
    COLLECTION_RUN_QUERY(ShortcutCategory.COLLECTION, "Run query", KeyStroke.of(SWT.MOD1, SWT.CR)),
    CONNECTION_TREE_REFRESH_ALL(ShortcutCategory.CONNECTION_TREE, "Refresh all", KeyStroke.of(SWT.SHIFT, SWT.F5)),
    EXPORT_CLONE_UNIT(ShortcutCategory.EXPORT, "Clone unit"),
    EXPORT_MOVE_DOWN(ShortcutCategory.EXPORT, "Move down", KeyStroke.of(SWT.MOD1 | SWT.SHIFT, SWT.ARROW_DOWN)),
    EXPORT_MOVE_UP(ShortcutCategory.EXPORT, "Move up", KeyStroke.of(SWT.MOD1 | SWT.SHIFT, SWT.ARROW_UP)),
    EXPORT_TICK_FIELDS(ShortcutCategory.EXPORT, "Tick fields"),
    EXPORT_UNTICK_FIELDS(ShortcutCategory.EXPORT, "Untick fields"),
    FIND_REPLACE_FIND_NEXT(ShortcutCategory.FIND_REPLACE, "Find next", KeyStroke.of(0, SWT.F3)),
    FIND_REPLACE_FIND_PREVIOUS(ShortcutCategory.FIND_REPLACE, "Find previous", KeyStroke.of(SWT.SHIFT, SWT.F3)),
    FIND_REPLACE_OPEN_FIND(ShortcutCategory.FIND_REPLACE, "Open find", KeyStroke.of(SWT.MOD1, 'F')),
    FIND_REPLACE_OPEN_REPLACE(ShortcutCategory.FIND_REPLACE, "Open replace", KeyStroke.of(SWT.MOD1, 'R')),
    GENERAL_COLLAPSE(ShortcutCategory.GENERAL, "Collapse", KeyStroke.of(0, SWT.ARROW_LEFT)),
    GENERAL_COLLAPSE_ALL(ShortcutCategory.GENERAL, "Collapse all", KeyStroke.of(SWT.MOD1, SWT.ARROW_LEFT)),
    GENERAL_COLLAPSE_RECURSIVELY(ShortcutCategory.GENERAL, "Collapse recursively", KeyStroke.of(SWT.SHIFT, SWT.ARROW_LEFT)),
    GENERAL_EXPAND(ShortcutCategory.GENERAL, "Expand", KeyStroke.of(0, SWT.ARROW_RIGHT)),
    GENERAL_EXPAND_ALL(ShortcutCategory.GENERAL, "Expand all", KeyStroke.of(SWT.MOD1, SWT.ARROW_RIGHT)),
    GENERAL_EXPAND_RECURSIVELY(ShortcutCategory.GENERAL, "Expand recursively", KeyStroke.of(SWT.SHIFT, SWT.ARROW_RIGHT)),
    /**
     * Two defaults: MOD1+Y comes first unless the keymap preferences choose MOD1+SHIFT+Z, which
     * getKeyCombinations then moves ahead of it.
     */
    GENERAL_REDO(ShortcutCategory.GENERAL, "Redo", KeyStroke.of(SWT.MOD1, 'Y'), KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'Z')),
    GENERAL_REMOVE_ITEM(ShortcutCategory.GENERAL, "Remove item", KeyStroke.of(0, SWT.DEL)),
    GENERAL_SELECT_ALL(ShortcutCategory.GENERAL, "Select all", KeyStroke.of(SWT.MOD1, 'A')),
    GENERAL_UNDO(ShortcutCategory.GENERAL, "Undo", KeyStroke.of(SWT.MOD1, 'Z')),
    HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES(ShortcutCategory.HISTORY_BOOKMARK_MANAGER, "Clear all entries"),
    HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK(ShortcutCategory.HISTORY_BOOKMARK_MANAGER, "Edit bookmark"),
    INDEX_COPY(ShortcutCategory.INDEX_MANAGER, "Copy", KeyStroke.of(SWT.MOD1, 'C')),
    INDEX_DROP(ShortcutCategory.INDEX_MANAGER, "Drop", KeyStroke.of(0, SWT.DEL)),
    INDEX_EDIT(ShortcutCategory.INDEX_MANAGER, "Edit"),
    INDEX_PASTE(ShortcutCategory.INDEX_MANAGER, "Paste", KeyStroke.of(SWT.MOD1, 'V')),
    INDEX_REFRESH(ShortcutCategory.INDEX_MANAGER, "Refresh", KeyStroke.of(0, SWT.F5)),
    INDEX_VIEW_DETAILS(ShortcutCategory.INDEX_MANAGER, "View details"),
    MAIN_MENU_COLLECTION_INSERT_DOCUMENT(ShortcutCategory.MAIN_MENU_COLLECTION, "Insert document"),
    MAIN_MENU_COLLECTION_REMOVE_DIALOG(ShortcutCategory.MAIN_MENU_COLLECTION, "Remove dialog"),
    MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER(ShortcutCategory.MAIN_MENU_COLLECTION, "Toggle AI helper"),
    MAIN_MENU_COLLECTION_TOGGLE_VQB(ShortcutCategory.MAIN_MENU_COLLECTION, "Toggle visual query builder"),
    MAIN_MENU_COLLECTION_UPDATE_DIALOG(ShortcutCategory.MAIN_MENU_COLLECTION, "Update dialog"),
    MAIN_MENU_DATABASE_COPY_DATABASES(ShortcutCategory.MAIN_MENU_DATABASE, "Copy databases"),
    MAIN_MENU_DATABASE_DROP(ShortcutCategory.MAIN_MENU_DATABASE, "Drop"),
    MAIN_MENU_DATABASE_PASTE_DATABASES(ShortcutCategory.MAIN_MENU_DATABASE, "Paste databases"),
    MAIN_MENU_DOCUMENT_ADD_FIELD(ShortcutCategory.MAIN_MENU_DOCUMENT, "Add field", KeyStroke.of(SWT.MOD1, 'N')),
    MAIN_MENU_DOCUMENT_EDIT_DOCUMENT(ShortcutCategory.MAIN_MENU_DOCUMENT, "Edit document", KeyStroke.of(SWT.MOD1, 'J')),
    MAIN_MENU_DOCUMENT_EDIT_VALUE(ShortcutCategory.MAIN_MENU_DOCUMENT, "Edit value", KeyStroke.of(0, SWT.CR)),
    MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT(ShortcutCategory.MAIN_MENU_DOCUMENT, "Remove document", KeyStroke.of(SWT.MOD1, SWT.DEL)),
    MAIN_MENU_DOCUMENT_REMOVE_FIELD(ShortcutCategory.MAIN_MENU_DOCUMENT, "Remove field", KeyStroke.of(SWT.SHIFT, SWT.DEL)),
    MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS(ShortcutCategory.MAIN_MENU_DOCUMENT, "Remove multiple documents"),
    MAIN_MENU_DOCUMENT_RENAME_FIELD(ShortcutCategory.MAIN_MENU_DOCUMENT, "Rename field"),
    MAIN_MENU_DOCUMENT_VIEW_DOCUMENT(ShortcutCategory.MAIN_MENU_DOCUMENT, "View document", KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'J')),
    MAIN_MENU_EDIT_COPY_DOCUMENT(ShortcutCategory.MAIN_MENU_EDIT, "Copy document", KeyStroke.of(SWT.MOD1, 'C')),
    MAIN_MENU_EDIT_COPY_FIELD(ShortcutCategory.MAIN_MENU_EDIT, "Copy field"),
    MAIN_MENU_EDIT_COPY_PATH(ShortcutCategory.MAIN_MENU_EDIT, "Copy path"),
    MAIN_MENU_EDIT_COPY_VALUE(ShortcutCategory.MAIN_MENU_EDIT, "Copy value", KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'C')),
    MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT(ShortcutCategory.MAIN_MENU_EDIT, "Copy value as text"),
    MAIN_MENU_EDIT_PASTE_DOCUMENTS(ShortcutCategory.MAIN_MENU_EDIT, "Paste documents", KeyStroke.of(SWT.MOD1, 'V')),
    MAIN_MENU_FILE_OPEN_FILE(ShortcutCategory.MAIN_MENU_FILE_LOAD, "Open file", KeyStroke.of(SWT.MOD1, 'O')),
    MAIN_MENU_FILE_SAVE_FILE(ShortcutCategory.MAIN_MENU_FILE_SAVE, "Save file", KeyStroke.of(SWT.MOD1, 'S')),
    MAIN_MENU_FILE_SAVE_FILE_AS(ShortcutCategory.MAIN_MENU_FILE_SAVE, "Save file as", KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'S')),
    MAIN_MENU_INDEX_DROP(ShortcutCategory.MAIN_MENU_INDEX, "Drop"),
    MAIN_MENU_QUERY_LOAD_QUERY(ShortcutCategory.MAIN_MENU_FILE_LOAD, "Load query", KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'L')),
    MAIN_MENU_QUERY_SAVE_QUERY(ShortcutCategory.MAIN_MENU_FILE_SAVE, "Save query", KeyStroke.of(SWT.MOD1 | SWT.ALT, 'S')),
    MAIN_MENU_QUERY_SAVE_QUERY_AS(ShortcutCategory.MAIN_MENU_FILE_SAVE, "Save query as"),
    MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT(ShortcutCategory.MAIN_MENU_VIEW, "Close tab no prompt", KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'W')),
    MAIN_MENU_VIEW_ENABLE_JSON_VIEW(ShortcutCategory.MAIN_MENU_VIEW, "Enable JSON view", KeyStroke.of(SWT.MOD1, '3')),
    MAIN_MENU_VIEW_ENABLE_TABLE_VIEW(ShortcutCategory.MAIN_MENU_VIEW, "Enable table view", KeyStroke.of(SWT.MOD1, '2')),
    MAIN_MENU_VIEW_ENABLE_TREE_VIEW(ShortcutCategory.MAIN_MENU_VIEW, "Enable tree view", KeyStroke.of(SWT.MOD1, '1')),
    MAIN_MENU_VIEW_NEXT_TAB(ShortcutCategory.MAIN_MENU_VIEW, "Next tab", KeyStroke.of(SWT.MOD1, SWT.PAGE_DOWN)),
    MAIN_MENU_VIEW_PREVIOUS_TAB(ShortcutCategory.MAIN_MENU_VIEW, "Previous tab", KeyStroke.of(SWT.MOD1, SWT.PAGE_UP)),
    MAIN_MENU_VIEW_REFRESH_DOCUMENT(ShortcutCategory.MAIN_MENU_VIEW, "Refresh document", KeyStroke.of(SWT.SHIFT, SWT.F5)),
    /**
     * F5 alone is also the first default of AGGREGATION_RUN_PIPELINE and INDEX_REFRESH, while
     * SHIFT+F5 on the line above is shared with CONNECTION_TREE_REFRESH_ALL.
     */
    MAIN_MENU_VIEW_REFRESH_VIEW(ShortcutCategory.MAIN_MENU_VIEW, "Refresh view", KeyStroke.of(0, SWT.F5)),
    MAIN_MENU_VIEW_STEP_INTO_CELL(ShortcutCategory.MAIN_MENU_VIEW, "Step into cell", KeyStroke.of(SWT.MOD1, SWT.ARROW_DOWN)),
    MAIN_MENU_VIEW_STEP_INTO_COLUMN(ShortcutCategory.MAIN_MENU_VIEW, "Step into column"),
    MAIN_MENU_VIEW_STEP_OUT(ShortcutCategory.MAIN_MENU_VIEW, "Step out", KeyStroke.of(SWT.MOD1, SWT.ARROW_UP)),
    MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR(ShortcutCategory.MAIN_MENU_VIEW, "Toggle global toolbar", KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'T')),
    MIGRATION_TO_SQL_ADD_CHILD(ShortcutCategory.MIGRATION_TO_SQL, "Add child"),
    MIGRATION_TO_SQL_ADD_SIBLING(ShortcutCategory.MIGRATION_TO_SQL, "Add sibling"),
    MIGRATION_TO_SQL_EDIT_MAPPING(ShortcutCategory.MIGRATION_TO_SQL, "Edit mapping"),
    MIGRATION_TO_SQL_MOVE_DOWN(ShortcutCategory.MIGRATION_TO_SQL, "Move down", KeyStroke.of(SWT.MOD1 | SWT.SHIFT, SWT.ARROW_DOWN)),
    MIGRATION_TO_SQL_MOVE_UP(ShortcutCategory.MIGRATION_TO_SQL, "Move up", KeyStroke.of(SWT.MOD1 | SWT.SHIFT, SWT.ARROW_UP)),
    MIGRATION_TO_SQL_NEW_MAPPING(ShortcutCategory.MIGRATION_TO_SQL, "New mapping"),
    MIGRATION_TO_SQL_TOGGLE_MAPPING(ShortcutCategory.MIGRATION_TO_SQL, "Toggle mapping"),
    RESULT_VIEWS_FOLLOW_REFERENCE(ShortcutCategory.RESULT_VIEWS, "Follow reference"),
    RESULT_VIEWS_NAVIGATE_TO_FIRST_COLUMN(ShortcutCategory.RESULT_VIEWS, "Navigate to first column", KeyStroke.of(0, SWT.HOME)),
    RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW(ShortcutCategory.RESULT_VIEWS, "Navigate to first row", KeyStroke.of(SWT.MOD1, SWT.HOME)),
    RESULT_VIEWS_NAVIGATE_TO_LAST_COLUMN(ShortcutCategory.RESULT_VIEWS, "Navigate to last column", KeyStroke.of(0, SWT.END)),
    RESULT_VIEWS_NAVIGATE_TO_LAST_ROW(ShortcutCategory.RESULT_VIEWS, "Navigate to last row", KeyStroke.of(SWT.MOD1, SWT.END)),
    RESULT_VIEWS_TOGGLE_COLUMN(ShortcutCategory.RESULT_VIEWS, "Toggle column"),
    RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS(ShortcutCategory.RESULT_VIEWS, "Toggle embedded fields"),
    SESSION_RESTORE_CANCEL(ShortcutCategory.SESSION_RESTORE, "Cancel", KeyStroke.of(0, SWT.ESC)),
    SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR(ShortcutCategory.SQL, "Explain selected or statement at cursor", KeyStroke.of(SWT.MOD1, 'E')),
    SQL_NEW_SCRIPT(ShortcutCategory.SQL, "New script", KeyStroke.of(SWT.MOD1, 'T')),
    /**
     * MOD1+CR is first and F5 second in this list; MOD1+CR is also the first default of
     * COLLECTION_RUN_QUERY and TASKS_RUN_TASK.
     */
    SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR(ShortcutCategory.SQL, "Run selected or statement at cursor", KeyStroke.of(SWT.MOD1, SWT.CR), KeyStroke.of(0, SWT.F5)),
    TASKS_CLONE_TASK(ShortcutCategory.TASKS, "Clone task"),
    TASKS_CREATE_FOLDER(ShortcutCategory.TASKS, "Create folder"),
    TASKS_CREATE_TASK(ShortcutCategory.TASKS, "Create task"),
    TASKS_EDIT_TASK(ShortcutCategory.TASKS, "Edit task"),
    TASKS_RENAME_TASK(ShortcutCategory.TASKS, "Rename task", KeyStroke.of(0, SWT.F2)),
    TASKS_RUN_TASK(ShortcutCategory.TASKS, "Run task", KeyStroke.of(SWT.MOD1, SWT.CR)),
    TASKS_SCHEDULE_TASK(ShortcutCategory.TASKS, "Schedule task"),
    TASKS_UNSCHEDULE_TASK(ShortcutCategory.TASKS, "Unschedule task");

    private final ShortcutCategory category;
    private final String description;
    /**
     * Default combinations in declaration order, fixed at construction; the unmodifiable wrapper
     * keeps callers from altering a constant's defaults through the list that getKeyCombinations
     * may return as it is.
     */
    private final List<KeyStroke> keyCombinations;

    CommandId(ShortcutCategory category, String description, KeyStroke... keyCombinations) {
        this.category = category;
        this.description = description;
        // Arrays.asList wraps the varargs array without copying it; that array is created for this
        // constant's call alone, so nothing else holds it. With no strokes given the list is
        // empty.
        this.keyCombinations = Collections.unmodifiableList(Arrays.asList(keyCombinations));
    }

    public ShortcutCategory getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    /**
     * All key combinations of this command, the one chosen in the keymap preferences first; may
     * be empty.
     */
    public List<KeyStroke> getKeyCombinations() {
        // Read again on every call rather than cached, so an edited keymap preference applies at
        // the next call.
        KeyStroke chosen = chosenKeyStroke();
        // Three cases keep the defaults as they are: no usable override, an override that is not
        // one of this command's defaults (it is ignored, not added), or an override already in
        // first place. contains is tested before get(0), so an empty list returns here and get(0)
        // is never reached on it.
        if (chosen == null || !keyCombinations.contains(chosen) || keyCombinations.get(0).equals(chosen)) {
            return keyCombinations;
        }
        // Moves the chosen combination to the front and keeps the others in their order: for
        // GENERAL_REDO with MOD1+SHIFT+Z chosen, [MOD1+Y, MOD1+SHIFT+Z] becomes [MOD1+SHIFT+Z,
        // MOD1+Y]. remove(Object) drops the first entry equal to chosen.
        List<KeyStroke> ordered = new ArrayList<>(keyCombinations);
        ordered.remove(chosen);
        ordered.add(0, chosen);
        return Collections.unmodifiableList(ordered);
    }

    /**
     * The combination chosen for this command in the keymap preferences (stored as
     * "COMMAND=accelerator;..."), or null when none is chosen.
     */
    private KeyStroke chosenKeyStroke() {
        // The '=' in the prefix keeps one command from matching a longer name it begins with:
        // MAIN_MENU_QUERY_SAVE_QUERY= does not match a pair for MAIN_MENU_QUERY_SAVE_QUERY_AS, and
        // GENERAL_COLLAPSE= does not match one for GENERAL_COLLAPSE_ALL.
        String prefix = name() + "=";
        // Pairs are not trimmed, so a pair with a space before the name never matches; the first
        // matching pair wins and later ones for the same command are ignored.
        for (String pair : AppPreferences.getInstance().getShortcutOverrides().split(";")) {
            if (pair.startsWith(prefix)) {
                try {
                    // The text after '=' must be a decimal int with nothing else around it, since
                    // Integer.parseInt rejects spaces; the parsed accelerator value is handed to
                    // KeyStroke.fromAccelerator.
                    return KeyStroke.fromAccelerator(Integer.parseInt(pair.substring(prefix.length())));
                } catch (NumberFormatException e) {
                    // A malformed number ends the search with no override at all, instead of going
                    // on to a later pair for the same command; getKeyCombinations then keeps the
                    // defaults.
                    return null;
                }
            }
        }
        // No pair names this command, so the defaults keep their declared order.
        return null;
    }

    /**
     * The accelerator of the first key combination, or 0 when the command has none.
     */
    public int getFirstAccelerator() {
        // Goes through getKeyCombinations, so the returned accelerator is the keymap choice when
        // one applies, otherwise the first default.
        List<KeyStroke> combinations = getKeyCombinations();
        // 0 is the value SWT takes as no accelerator, for commands with no combination.
        return combinations.isEmpty() ? 0 : combinations.get(0).getAccelerator();
    }

    /**
     * The first key combination formatted for display, or "" when the command has none.
     */
    public String formatFirstKeyCombination() {
        List<KeyStroke> combinations = getKeyCombinations();
        // Same first entry as getFirstAccelerator, formatted by KeyStroke.format instead.
        return combinations.isEmpty() ? "" : combinations.get(0).format();
    }

    /**
     * All key combinations formatted for display, separated by commas.
     */
    public String formatKeyCombinations() {
        // Joins in getKeyCombinations order with ", "; a command with none gives "", and
        // SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR gives its two combinations, the chosen one
        // first.
        return getKeyCombinations().stream().map(KeyStroke::format).collect(Collectors.joining(", "));
    }
}
