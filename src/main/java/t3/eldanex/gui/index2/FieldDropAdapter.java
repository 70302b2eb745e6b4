/*
 * Handles drops on the field-weight table so that one row can be dragged onto another to reorder
 * the weights. drop records the DocField under the cursor and the JFace drop location, then defers
 * to the superclass, which passes the transferred text to performDrop. performDrop rebuilds the
 * DocField list from the table rows, moves the dragged field relative to the target, pushes the
 * list into the owner's viewer and saves it into the index model.
 */
package t3.eldanex.gui.index2;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TableItem;

import app.utils.ListUtils;
import app.utils.document.DocField;

class FieldDropAdapter extends ViewerDropAdapter {
    /**
     * Dropped text must start with this prefix followed by the dragged row's index; any other text
     * fails the drop.
     */
    private static final String SHUFFLE_PREFIX = "$3T_shuffle$";
    private DocField dropTarget = null;
    private int dropLocation = -1;
    final IndexEditState settings;
    final TextIndexPanel owner;

    FieldDropAdapter(TextIndexPanel owner, Viewer viewer, IndexEditState settings) {
        super(viewer);
        this.owner = owner;
        this.settings = settings;
    }

    @Override
    public void drop(DropTargetEvent event) {
        // Only a DocField target updates the stored target and location.
        Object target = determineTarget(event);
        if (target instanceof DocField) {
            DocField field = (DocField) target;
            dropLocation = determineLocation(event);
            dropTarget = field;
        }
        super.drop(event);
    }

    @Override
    public boolean performDrop(Object data) {
        if (dropTarget != null && data instanceof String) {
            String text = (String) data;
            if (dropLocation == LOCATION_NONE) {
                // noop
            } else if (text.startsWith(SHUFFLE_PREFIX)) {
                int rowIdx;
                try {
                    // For example, the prefix followed by 2 gives row 2; a suffix that is not a
                    // number ends the drop with false.
                    rowIdx = Integer.parseInt(text.substring(SHUFFLE_PREFIX.length()));
                } catch (NumberFormatException e) {
                    return false;
                }
                List<DocField> fields = new ArrayList<>();
                TableItem[] items = owner.fieldTable.getItems();
                for (TableItem item : items) {
                    fields.add((DocField) item.getData());
                }
                TableItem item = owner.fieldTable.getItem(rowIdx);
                DocField recordF = null;
                // The dragged row is matched by its column 0 text against DocField names, and the
                // target is matched by name too, so both must still be rows in the table.
                Optional<DocField> field = fields.stream().filter(s -> item.getText(0).equals(s.getName())).findFirst();
                if (field.isPresent()) {
                    recordF = field.get();
                }
                DocField field2 = null;
                Optional<DocField> field3 = fields.stream().filter(s -> dropTarget.getName().equals(s.getName())).findFirst();
                if (field3.isPresent()) {
                    field2 = field3.get();
                }
                if (recordF == null || field2 == null) {
                    // noop
                } else {
                    // LOCATION_ON counts as after. For example, with rows a, b, c and c dropped
                    // before a, c and a are passed to ListUtils.moveBefore.
                    if (dropLocation == LOCATION_AFTER || dropLocation == LOCATION_ON) {
                        ListUtils.moveAfter(fields, recordF, field2);
                    } else if (dropLocation == LOCATION_BEFORE) {
                        ListUtils.moveBefore(fields, recordF, field2);
                    }
                    owner.fieldViewer.setInput(fields);
                    owner.fieldViewer.refresh();
                    owner.save(settings.getChangeListener());
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        // Any non-null target is accepted here; the data and its prefix are checked in
        // performDrop.
        return target != null;
    }
}
