/*
 * When the view selector is clicked, records its selection as the JSON-view flag, then has the
 * panel reapply the view, update the layout and toolbar, and save its state, in that order.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewSelectionListener extends SelectionAdapter {
    
    final CollationEditor panel;

    ViewSelectionListener(CollationEditor aContainer) {
        super();
        
        panel = aContainer;
    }

    public void widgetSelected(SelectionEvent evt) {
        // Returns early if the selector is already disposed, since reading its selection would
        // throw.
        if (panel.viewSelector.isDisposed()) return;
        panel.jsonViewShown = panel.viewSelector.getSelection();
        panel.applyView();
        panel.updateLayout();
        panel.updateToolbar();
        panel.saveState();
    }
}
