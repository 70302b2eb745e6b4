/*
 * Toggles masking of the panel's Azure key field. An echo char of '\0' means clear text, so the
 * saved mask is put back. Otherwise the current mask is saved and cleared, and the toolbar icon is
 * swapped to match.
 */
package t3.utils.connman.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * Switches the Azure AI API key field between masked and clear text.
 */
class ShowAzureKeyListener extends SelectionAdapter {
    final AiHelperSettingsPanel panel;
    /**
     * Taken from the field on each unmask and written back on the next mask; like any char field
     * it holds '\0' until the first unmask.
     */
    private char maskChar;

    ShowAzureKeyListener(AiHelperSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.azureKeyText.getEchoChar() == '\0') {
            panel.azureKeyText.setEchoChar(maskChar);
            panel.showAzureKeyItem.setImage(ImageRegistry.getImage(IconName.ShowPassword));
        } else {
            maskChar = panel.azureKeyText.getEchoChar();
            panel.azureKeyText.setEchoChar('\0');
            panel.showAzureKeyItem.setImage(ImageRegistry.getImage(IconName.HidePassword));
        }
    }
}
