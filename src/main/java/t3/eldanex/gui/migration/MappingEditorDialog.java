package t3.eldanex.gui.migration;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogWithContent;

/**
 * Message dialog with content that keeps a reference to its mapping editor and sets a fixed
 * numeric shell style after the base dialog has configured the shell.
 */
class MappingEditorDialog extends MessageDialogWithContent {
  final MigrationMappingEditor editor;

  MappingEditorDialog(MigrationMappingEditor mappingEditor, Shell shell, String title, Image image, String message, int dialogType, String[] buttonLabels, int defaultIndex) {
    super(shell, title, image, message, dialogType, buttonLabels, defaultIndex);
    this.editor = mappingEditor;
  }

  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    this.setShellStyle(131104);
  }
}
