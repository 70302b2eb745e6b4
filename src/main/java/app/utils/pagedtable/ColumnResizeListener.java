/*
 * Writes a column's current width back into its column definition each time SWT reports that the
 * column was resized.
 */
package app.utils.pagedtable;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import app.utils.Platform;

class ColumnResizeListener extends ControlAdapter {
    final ColumnHolder holder;
    final TableColumnViewer columnViewer;

    ColumnResizeListener(TableColumnViewer columnViewer, ColumnHolder holder) {
        this.columnViewer = columnViewer;
        this.holder = holder;
    }

    public void controlResized(ControlEvent event) {
        // On Linux, a resize of the visually last column is not recorded while the selection is
        // non-empty.
        if (Platform.isLinux()) {
            if (!(this.columnViewer.getSelection().isEmpty() || !isLastColumn())) {
                return;
            }
        }

        this.holder.item.setWidth(this.holder.column.getWidth());
    }


    /**
     * Uses getColumnOrder, so the last column is the one displayed last, not the one created last.
     */
    private boolean isLastColumn() {
        return this.columnViewer.table.getColumn(this.columnViewer.table.getColumnOrder()[this.columnViewer.table.getColumnCount() - 1]) == this.holder.column;
    }
}
