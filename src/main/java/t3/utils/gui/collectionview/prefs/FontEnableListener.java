/*
 * On each selection, enables or disables the panel's dependent control to match its enable
 * checkbox, but only while the restore-session preference is explicitly true and a dependent
 * control exists.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.preferences.AppPreferences;

class FontEnableListener extends SelectionAdapter {
    final FontOptionsPanel panel;

    FontEnableListener(FontOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (Boolean.TRUE.equals(AppPreferences.getInstance().getRestoreSession()) && panel.dependentControl != null) {
            panel.dependentControl.setEnabled(panel.enableCheckbox.getSelection());
        }
    }
}
