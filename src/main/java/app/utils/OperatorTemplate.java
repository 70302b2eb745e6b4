package app.utils;

import java.util.List;
import java.util.UUID;

import org.eclipse.swt.widgets.Combo;

import app.share.ui.SharedItem;
import app.sharing.Connection2;

/**
 * A dialog that saves an item into a folder picked in a location combo (see
 * app.utils.connman.SaveLocationCombo). The combo lists the folders among {@link #listResources()};
 * it keeps that list as its data, so the selected index gives the folder.
 */
public interface OperatorTemplate {

    /**
     * @return the resources the item can be saved among; the folders of them are the locations
     */
    List listResources();

    /**
     * Fills the combo with the folder locations and selects the given folder (for a query, the folder
     * that holds it), or the first location when the folder is null or not listed.
     */
    default void selectFolder(Combo combo, Connection2 folder) {
        List<Connection2> folders = ((List<?>) listResources()).stream()
                .filter(Connection2.class::isInstance)
                .map(Connection2.class::cast)
                .filter(resource -> resource.getNode() != null && resource.getNode().isFolder())
                .toList();
        combo.setItems(folders.stream().map(SharedItem::getName).toArray(String[]::new));
        combo.setData(folders);
        if (!folders.isEmpty()) {
            int index = folders.indexOf(folder);
            if (index < 0 && folder != null && folder.getNode() != null)
                index = folders.stream().map(location -> location.getNode().getId()).toList().indexOf(folder.getNode().getParentId());
            combo.select(Math.max(index, 0));
        }
    }

    /**
     * @return the folder selected in a combo filled by {@link #selectFolder}, or null
     */
    default Connection2 getSelectedFolder(Combo combo) {
        Object folders = combo.getData();
        int index = combo.getSelectionIndex();
        if (!(folders instanceof List) || index < 0 || index >= ((List<?>) folders).size()) {
            return null;
        }
        return (Connection2) ((List<?>) folders).get(index);
    }

    /**
     * @return the id of the selected folder, or null when none is selected
     */
    default UUID getSelectedFolderId(Combo combo) {
        Connection2 folder = getSelectedFolder(combo);
        return folder == null ? null : folder.getNode().getId();
    }
}
