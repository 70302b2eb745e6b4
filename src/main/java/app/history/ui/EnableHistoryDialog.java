/*
 * Prompt that asks whether to turn on Collection History. It has Enable and Don't enable buttons
 * and two checkboxes for recording deletions and updates, both checked by default.
 * updateEnableState keeps Enable disabled while neither box is checked. Callers read the two flags
 * through the getters after the dialog closes.
 */
package app.history.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogWithContent;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class EnableHistoryDialog extends MessageDialogWithContent {

  public static final int RECORD_DELETION_INDEX = 0;
  public static final int RECORD_UPDATE_INDEX = 1;

  private static final String ENABLE_LABEL = "Enable";
  private static final String DONT_ENABLE_LABEL = "Don't enable";

  private static final String title = "Enable Collection History";
  /**
   * Passed twice into the message format, once for each %s bullet line.
   */
  private static final char BULLET_CHAR = '\u2022';
  private static final String message =
      "You can restore documents that you have updated or deleted using the DocuVault user interface with Collection History, located in the connection tree.\n\n"
          + "To manage Collection History settings:\n"
          + " %s Use Preferences to apply global settings\n"
          + " %s Use Connection Manager to apply settings for individual connections";

  /**
   * Read by the getters. createDialogArea sets them from the checkboxes' initial state, which is
   * true for both.
   */
  boolean recordDeletion;
  boolean recordUpdate;

  public EnableHistoryDialog(Shell shell) {
    // The formatted message fills both %s placeholders with the bullet. The button labels are
    // given in the order Enable, then Don't enable.
    super(shell, title, null,
          String.format(message, BULLET_CHAR, BULLET_CHAR), 2,
          new String[] {ENABLE_LABEL, DONT_ENABLE_LABEL}, 0);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    container.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    container.setLayout(
        GridLayoutBuilder.create().columns(1).equalWidth(false).build());

    // Options panel
    Composite optionsPanel = new Composite(parent, 0);

    optionsPanel.setLayoutData(
        GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    optionsPanel.setLayout(
        GridLayoutBuilder.createPlain().columns(1).build());

    // Record deletion button
    Button recordDeletionBtn = new Button(optionsPanel, SWT.CHECK);
    recordDeletionBtn.setText("Record document deletion");
    recordDeletionBtn.setSelection(true);

    // Record update button
    Button recordUpdateBtn = new Button(optionsPanel, SWT.CHECK);
    recordUpdateBtn.setText("Record document update");
    recordUpdateBtn.setSelection(true);

    recordDeletionBtn.addSelectionListener(
        new RecordDeletionListener(this, recordDeletionBtn, recordUpdateBtn));
    recordUpdateBtn.addSelectionListener(
        new RecordUpdateListener(this, recordDeletionBtn, recordUpdateBtn));
    // Taken once, right after the checkboxes are built, so both flags start as true.
    recordDeletion = recordDeletionBtn.getSelection();
    recordUpdate = recordUpdateBtn.getSelection();
    return container;
  }

  /**
   * Receives both checkboxes so the Enable button follows their combined state. With both
   * unchecked, Enable is disabled and focus moves to Don't enable; with either one checked, Enable
   * is enabled again.
   */
  final void updateEnableState(Button deletionBtn, Button updateBtn) {
    if (!deletionBtn.getSelection() && !updateBtn.getSelection()) {
      getButton(ENABLE_LABEL).setEnabled(false);
      getButton(DONT_ENABLE_LABEL).setFocus();
    } else {
      getButton(ENABLE_LABEL).setEnabled(true);
    }
  }

  public boolean isRecordDeletion() {
    return recordDeletion;
  }

  public boolean isRecordUpdate() {
    return recordUpdate;
  }
}
