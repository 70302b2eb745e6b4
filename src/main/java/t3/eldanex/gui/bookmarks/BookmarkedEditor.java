/*
 * Default behaviour shared by editor tabs that can hold a loaded bookmark item. The item, its
 * modified flag and its label live in the QueryTitleManager, while the NodeHeader receives the
 * dirty state, bookmark and file path. Closing asks the user about saving only when a loaded item
 * is modified. saveState and restoreState keep the item's id, type string and unsaved flag in a
 * TabState, and on restore the item is looked up in one of four SourceRegistry sources chosen by
 * its type.
 */
package t3.eldanex.gui.bookmarks;

import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.NodeHeader;
import app.eldanex.gui.AggregationBookmarkType;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import t3.eldanex.gui.sql.QueryBookmark;
import t3.utils.collectionview.QueryBookmarkType;
import t3.utils.gui.dialogs.SaveChoice;
import t3.utils.gui.dialogs.UnsavedChangesPrompt;
import t3.utils.state.TabState;
import t3.utils.state.Stateful;
import t3.utils.bookmark.QueryActionPoint;

public interface BookmarkedEditor extends TabCloseHandler {

    QueryTitleManager getTitleManager();

    NodeHeader getHeader();

    default void refreshStateful() {
        // Implementors that are also Stateful get onStateChanged; for all others the call does
        // nothing.
        if (this instanceof Stateful) {
            ((Stateful) this).onStateChanged();
        }
    }

    default void setDirty(boolean isDirty) {
        getHeader().setDirty(isDirty);
    }

    default void setBookmark(AbstractHistoryItem query) {
        getHeader().setBookmark(query);
    }

    default void setFilePath(String selectedFilePath) {
        getHeader().setFilePath(selectedFilePath);
    }

    void saveAsQuery(AbstractHistoryItem query, boolean prompt);

    default void setLoadedItem(AbstractHistoryItem bookmark, boolean applyTitle) {
        // With applyTitle false the title manager drops its item instead of taking the new one, so
        // the bookmark argument goes unused.
        if (applyTitle) {
            getTitleManager().clearLabel();
            getTitleManager().setItem(bookmark);
        } else {
            getTitleManager().clearItem();
        }
        refreshStateful();
    }

    default AbstractHistoryItem getItem() {
        return getTitleManager().getItem();
    }

    default boolean hasUnsavedChanges() {
        // Modification counts only while an item is loaded, so an edited tab with no item reports
        // no unsaved changes.
        return getTitleManager().isModified() && getTitleManager().hasItem();
    }

    Shell getShell();

    default boolean canClose() {
        QueryTitleManager titleManager = getTitleManager();
        // Same test as hasUnsavedChanges; when it fails, the tab closes without a prompt.
        if (titleManager.isModified() && titleManager.hasItem()) {
            SaveChoice choice = UnsavedChangesPrompt.promptUnsavedQuery(getShell(), titleManager.getItem().describeType().toString(), titleManager.getItem().getEscapedName());
            if (choice == SaveChoice.SAVE_AS_QUERY) {
                // Whether saveAsQuery prompts is decided by the implementor's shouldSaveAsQuery
                // for the loaded item.
                saveAsQuery(titleManager.getItem(), shouldSaveAsQuery(titleManager.getItem()));
            }

            // Any choice other than CANCEL allows the close, including one that skips saving.
            return (choice != SaveChoice.CANCEL);
        }

        return true;
    }

    default void saveState(TabState state) {
        // Nothing is written when no item is loaded, and restoreState detects this through the
        // missing type key.
        if (getTitleManager().hasItem()) {
            state.put("loadedQuery.id", getItem().getId().toString());
            state.put("loadedQuery.type", getItem().getTypeString());
            state.put("loadedQuery.unsavedChanges", hasUnsavedChanges());
        }
    }

    default void restoreState(TabState state) {
        String queryType = (String) state.get("loadedQuery.type");
        if (queryType != null) {
            // saveState writes the id and type keys together, so a present type means there is an
            // id string to parse.
            UUID uuid = UUID.fromString((String) state.get("loadedQuery.id"));
            AbstractHistoryItem item = null;
            // Each type string maps to one registry source. An unknown type leaves item null and
            // ends in the warning below.
            if (QueryBookmarkType.instance().getSpecificTypeString().equals(queryType)) {
                item = SourceRegistry.fileSource.findByUuid(uuid);
            } else if (IntelliShellBookmarkType.instance().getSpecificTypeString().equals(queryType)) {
                item = SourceRegistry.cacheSource.findByUuid(uuid);
            } else if (AggregationBookmarkType.instance().getSpecificTypeString().equals(queryType)) {
                item = SourceRegistry.remoteSource.findByUuid(uuid);
            } else if (QueryBookmark.sqlQueryType().getSpecificTypeString().equals(queryType)) {
                item = SourceRegistry.archiveSource.findByUuid(uuid);
            }

            if (item != null) {
                getTitleManager().setItem(item);
                // The dirty marker is refreshed only when the tab was saved with unsaved changes.
                if ((boolean) state.get("loadedQuery.unsavedChanges")) {
                    getTitleManager().updateDirtyMarker();
                }
            } else {
                Logger.warn("Trying to restore query with ID {} but query does not exist (anymore)", uuid.toString());
            }
        }
    }

    boolean canSave();

    boolean handleActionPoint(QueryActionPoint command);

    boolean canRun();

    boolean shouldSaveAsQuery(AbstractHistoryItem loadedItem);

    @Override
    default boolean isTabClosable() {
        return true;
    }
}
