package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.index.model.IndexDefinition;

/**
 * Turns the partial filter on or off: on, the editor's expression goes into the index being
 * edited; off, the index has none.
 */
class PartialToggleListener extends SelectionAdapter {
    final PartialFilterEditor editor;
    final IndexOptionsPanel host;
    final Composite parent;
    final IndexDefinition model;

    PartialToggleListener(PartialFilterEditor editor, IndexOptionsPanel host, Composite parent, IndexDefinition model) {
        this.editor = editor;
        this.host = host;
        this.parent = parent;
        this.model = model;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        model.setPartialFilterExpression(editor.getPartialButton().getSelection() ? editor.parseFilter(false) : null);
        editor.updateControls();
        host.getIndex().notifyIndexInfoChangedForced();
        parent.layout(true, true);
    }
}
