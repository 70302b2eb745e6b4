/*
 * Orders bookmark tree elements for a JFace viewer using a comparison function and direction
 * chosen by the user. Folders sort before all other items, and pairs of saved queries go through
 * the comparison function. The result is negated when the direction is descending.
 */
package t3.eldanex.gui.bookmarks;

import java.util.Objects;
import java.util.function.BiFunction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import t3.eldanex.gui.history.FolderItem;
import app.query.tree.QueryNode;
import app.query.tree.SavedQueryNode;
import t3.utils.widgets.SwtUtils;

public class ColumnSorter extends ViewerComparator {

    /**
     * Starts as a function that answers 1 for every pair; while the direction is 0, compare never
     * reaches it.
     */
    private BiFunction comparator = (a, b) -> 1;
    private int direction = 0;

    public int getDirection() {
        return direction;
    }

    public void setSortFunction(BiFunction comparator) {
        setSortFunction(comparator, SWT.UP);
    }

    public void setSortFunction(BiFunction comparator, int direction) {
        // Passing the same function again toggles the direction, for example ascending becomes
        // descending, while a new function takes the given direction. The direction is normalized
        // both before and after it is inverted.
        if(Objects.equals(this.comparator, comparator)) {
            this.direction = SwtUtils.normalizeDirection(SwtUtils.invertDirection(SwtUtils.normalizeDirection(this.direction)));
        } else {
            this.comparator = comparator;
            this.direction = SwtUtils.normalizeDirection(direction);
        }
    }

    public int compare(Viewer viewer, Object e1, Object e2) {
        // A direction of 0 means no sort has been chosen yet.
        if (this.direction == 0) {
            return 1;
        }
        if ((e1 instanceof QueryNode) || e2 instanceof QueryNode) {
            // A QueryNode on either side makes the pair compare as equal.
            return 0;
        }
        if ((e1 instanceof FolderItem) && !(e2 instanceof FolderItem)) {
            return -1;
        }
        if (!(e1 instanceof FolderItem) && (e2 instanceof FolderItem)) {
            return 1;
        }

        // Non-folder pairs that are not both saved queries keep rc at 1.
        int rc = 1;
        if ((e1 instanceof SavedQueryNode) && (e2 instanceof SavedQueryNode)) {
            SavedQueryNode item1 = (SavedQueryNode) e1;
            SavedQueryNode item2 = (SavedQueryNode) e2;
            rc = (int) comparator.apply(item1, item2);
        }

        // If descending order, flip the direction
        if (this.direction == SwtUtils.normalizeDirection(SWT.DOWN)) {
            rc = -rc;
        }

        return rc;
    }
}
