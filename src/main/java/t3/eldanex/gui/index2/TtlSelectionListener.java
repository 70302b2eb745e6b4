/*
 * When the TTL button is toggled, enables the expiry text to match it, copies the panel's
 * expire-after value into the index model and notifies the panel of the change.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TtlSelectionListener extends SelectionAdapter {
    final IndexOptionsPanel panel;

    TtlSelectionListener(IndexOptionsPanel owner) {
        super();
        this.panel = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.panel.expireAfterText.setEnabled(this.panel.ttlButton.getSelection());
        this.panel.indexModel.setExpireAfter(this.panel.getExpireAfter());
        this.panel.notifyChanged();
    }
}
