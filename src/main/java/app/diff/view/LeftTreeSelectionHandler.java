package app.diff.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.document.DocNode;

/**
 * A selection in the left tree selects the same fields of the same documents in the other tree,
 * and the actions on the selected documents follow it.
 */
class LeftTreeSelectionHandler extends SelectionAdapter {
    final CompareView view;

    LeftTreeSelectionHandler(CompareView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        List<TreeItem> matches = new ArrayList<>();
        for (TreeItem item : view.leftView.getViewer().getTree().getSelection()) {
            if (item.getData() instanceof DocNode) {
                TreeItem match = BaseCompareView.findItem(view.rightView.getViewer().getTree().getItems(), (DocNode) item.getData());
                if (match != null) {
                    matches.add(match);
                }
            }
        }
        view.rightView.getViewer().getTree().setSelection(matches.toArray(new TreeItem[0]));
        view.clearLines();
        view.updateStatus();
    }
}
