/*
 * Opens the target of an SWT Link widget through SwtUtils when the link is clicked.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.diagnostics.FilterablePanel;

import t3.utils.widgets.SwtUtils;

class LinkListener extends SelectionAdapter {
    final FilterablePanel owner;
    final Link link;

    LinkListener(FilterablePanel owner, Link link) {
        this.owner = owner;
        this.link = link;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The link itself is passed rather than the event text, so SwtUtils decides which target
        // to open.
        SwtUtils.openLink(link);
    }
}
