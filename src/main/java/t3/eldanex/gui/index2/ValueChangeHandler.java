/*
 * Cell editing support for the text index panel's table that saves the panel's contents into the
 * shared index model after each edited cell value.
 */
package t3.eldanex.gui.index2;

import org.eclipse.jface.viewers.TableViewer;

import t3.eldanex.gui.index.table.CellEditingSupport;

class ValueChangeHandler extends CellEditingSupport {
    final IndexEditState state;
    final TextIndexPanel parent;

    ValueChangeHandler(TextIndexPanel parent, TableViewer weightTableEditor, IndexEditState state) {
        super(weightTableEditor);
        this.parent = parent;
        this.state = state;
    }

    @Override
    protected void setValue(Object element, Object value) {
        // Runs first so that save reads the element with its new value.
        super.setValue(element, value);
        this.parent.save(this.state.getChangeListener());
    }
}
