package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.SwtUtils;

/**
 * Opens the target of the given link whenever it is selected.
 */
class LinkListener extends SelectionAdapter {
    final LinkHost owner;
    final Link link;

    LinkListener(LinkHost owner, Link link) {
        this.owner = owner;
        this.link = link;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        SwtUtils.openLink(link);
    }
}
