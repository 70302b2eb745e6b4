package app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.swt.widgets.Combo;

import t3.sharing.FolderNode;

/**
 * Something that offers a list of connection folders to choose from, e.g. the connection dialog's
 * save location. The combo lists {@link #getFolders()} in their order, each as its path from the
 * root ("Local resources / a / b"), so the selected index gives the folder.
 */
public interface FolderSource {

    List getFolders();

    /**
     * Fills the combo with the folders and selects the given one, or the first when it is null or
     * not listed.
     */
    default void selectFolder(Combo combo, FolderNode folder) {
        List<FolderNode> folders = new ArrayList<>(getFolders());
        List<String> paths = new ArrayList<>();
        for (FolderNode node : folders) {
            List<String> names = new ArrayList<>();
            for (FolderNode current = node; current != null; ) {
                names.add(0, current.getName());
                UUID parentId = current.getParentId();
                current = parentId == null ? null : folders.stream()
                        .filter(f -> Objects.equals(f.getId(), parentId)).findFirst().orElse(null);
            }
            paths.add(String.join(" / ", names));
        }
        combo.setItems(paths.toArray(String[]::new));
        if (!folders.isEmpty()) {
            int index = folder == null ? -1 : folders.stream().map(FolderNode::getId).toList().indexOf(folder.getId());
            combo.select(Math.max(index, 0));
        }
    }

    /**
     * @return the folder selected in a combo filled by {@link #selectFolder}, or null
     */
    default FolderNode getSelectedFolder(Combo combo) {
        int index = combo.getSelectionIndex();
        List folders = getFolders();
        return index < 0 || index >= folders.size() ? null : (FolderNode) folders.get(index);
    }

    /**
     * @return the id of the selected folder, or null when none is selected
     */
    default UUID getSelectedFolderId(Combo combo) {
        FolderNode folder = getSelectedFolder(combo);
        return folder == null ? null : folder.getId();
    }
}
