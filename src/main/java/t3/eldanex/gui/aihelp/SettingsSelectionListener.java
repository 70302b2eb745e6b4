package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Configure" of the helper's header: opens the AI helper settings.
 */
class SettingsSelectionListener extends SelectionAdapter {
    final AiHelpComposite owner;

    SettingsSelectionListener(AiHelpComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openSettings();
    }
}
