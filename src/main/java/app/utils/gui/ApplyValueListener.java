package app.utils.gui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Checks and applies the field's text each time it changes.
 */
class ApplyValueListener implements ModifyListener {

    final PlaceholderTextField owner;

    ApplyValueListener(PlaceholderTextField owner) {
        this.owner = owner;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        owner.applyValue(owner.getText());
    }
}
