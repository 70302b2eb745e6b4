/*
 * Validates the dialog's file name text on every edit. A valid name enables the dialog, paints the
 * valid background, becomes the tooltip and is stored as the default placeholder. An invalid one
 * disables the dialog, paints the invalid background and shows the path rules as tooltip. Buttons
 * are refreshed either way.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import app.utils.gui.PlaceholderTextField;

class ResumeFieldModifyListener implements ModifyListener {
  final ExportOptionsDialog panel;

  ResumeFieldModifyListener(ExportOptionsDialog panel) {
    this.panel = panel;
  }

  @Override
  public void modifyText(ModifyEvent e) {
    String newText = panel.fileNameText.getText();
    if (panel.isValidFileName(newText)) {
      panel.isEnabled = true;
      panel.fileNameText.setBackground(PlaceholderTextField.validBackground);
      panel.fileNameText.setToolTipText(newText);
      panel.defaultFilePlaceholder = newText;
    } else {
      panel.isEnabled = false;
      panel.fileNameText.setBackground(PlaceholderTextField.invalidBackground);
      panel.fileNameText.setToolTipText(panel.pathRules);
    }
    panel.updateButtons();
  }
}
