package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "omitting or ignoring" link under the match choice turns to the Compare page, where '_id'
 * can be left out of the compared fields.
 */
class OmitIdLinkListener extends SelectionAdapter {
    final ComparisonConfigDialog owner;

    OmitIdLinkListener(ComparisonConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Tab 1 is the Compare page (see createDialogArea).
        owner.tabs.setSelection(1);
    }
}
