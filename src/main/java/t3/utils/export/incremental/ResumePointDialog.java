/*
 * Message dialog with content that holds an ExportUnitPanel and, when opened, gives its shell a
 * titled, system-modal style.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogWithContent;

class ResumePointDialog extends MessageDialogWithContent {
  final ExportUnitPanel owner;

  ResumePointDialog(ExportUnitPanel owner, Shell parentShell, String title, Image dialogTitleImage, String message, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
    super(parentShell, title, dialogTitleImage, message, dialogImageType, dialogButtonLabels, defaultIndex);
    this.owner = owner;
  }

  @Override
  public int open() {
    // setShellStyle replaces the style rather than adding to it, so any style bits the superclass
    // set are dropped.
    setShellStyle(SWT.TITLE | SWT.SYSTEM_MODAL);
    return super.open();
  }
}
