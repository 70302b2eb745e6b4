/*
 * When the bound control gains focus, calls activate on the owner of the ComboSelector passed in,
 * two references up.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PanelFocusListener extends FocusAdapter {

	final CollationEditor panel;
	final ComboSelector owner;
    PanelFocusListener(ComboSelector anOwner, CollationEditor aPanel) {
        super();
        owner = anOwner;
        panel = aPanel;
    }

    public void focusGained(FocusEvent evt) {
        owner.owner.activate();
    }
}
