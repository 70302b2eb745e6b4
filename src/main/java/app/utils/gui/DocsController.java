package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Steps to the previous match.
 */
class DocsController extends SelectionAdapter {
    final FindReplaceBar owner;

    DocsController(FindReplaceBar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.findPrevious();
    }
}
