/*
 * Toggles masking of the panel's OpenAI key field. When the echo char is '\0' the text is clear,
 * and the remembered mask is restored with the ShowPassword icon. Otherwise the mask is
 * remembered, cleared, and the HidePassword icon is shown.
 */
package t3.utils.connman.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * Switches the OpenAI API key field between masked and clear text.
 */
class ShowPasswordListener extends SelectionAdapter {
    final AiHelperSettingsPanel panel;
    /**
     * Holds the field's echo char from the latest unmask so the next mask can restore it; it is
     * '\0' before any unmask.
     */
    private char maskChar;

    ShowPasswordListener(AiHelperSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.openAiKeyText.getEchoChar() == '\0') {
            panel.openAiKeyText.setEchoChar(maskChar);
            panel.showOpenAiKeyItem.setImage(ImageRegistry.getImage(IconName.ShowPassword));
        } else {
            maskChar = panel.openAiKeyText.getEchoChar();
            panel.openAiKeyText.setEchoChar('\0');
            panel.showOpenAiKeyItem.setImage(ImageRegistry.getImage(IconName.HidePassword));
        }
    }
}
