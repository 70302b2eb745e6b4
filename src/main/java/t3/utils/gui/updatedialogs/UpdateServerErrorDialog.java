/*
 * Reports that the update server could not be reached. The dialog has two columns, with the system
 * error icon on the left and a message with a support email link on the right, and a single OK
 * button closes it. The link is registered with SwtUtils.addLinkLauncher rather than with a
 * listener from this package.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.ApplicationLinks;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
* Represents the 'Studio 3T failed to reach the update server' dialog.
*/

public class UpdateServerErrorDialog extends Dialog {
  public UpdateServerErrorDialog(Shell parentShell) {
    super(parentShell);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    // A fixed window title; the body text is set in createLinkArea.
    newShell.setText("Failed to reach update server");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // Dialog.createDialogArea returns a Composite, so the cast holds. Its layout is replaced by a
    // two-column grid so the icon and the text sit side by side.
    Composite container = (Composite) super.createDialogArea(parent);

    container.setLayoutData(GridDataBuilder.create()
      .align(SWT.FILL, SWT.FILL)
      .grab(true, true)
      .build()
    );
    container.setLayout(GridLayoutBuilder.createDefault()
      .columns(2)
      .extendedMargins(20, 20, 20, 10)
      .spacing(10,10)
      .build()
    );

    Label icon = new Label(container, SWT.NONE);

    // The display owns the built-in error image, so the dialog does not dispose it.
    icon.setImage(this.getShell().getDisplay().getSystemImage(SWT.ICON_ERROR));
    // Vertically centred beside the message text.
    icon.setLayoutData(GridDataBuilder.createDefault().align(SWT.BEGINNING, SWT.CENTER).build());

    createLinkArea(container);

    return container;
  }

  private void createLinkArea(Composite parent) {
    Link logo = new Link(parent, SWT.NONE);
    // The visible link text is SUPPORT_EMAIL, while the href is a fixed mailto target.
    logo.setText("Studio 3T failed to reach the update server. Please check your connection and try again later.\n\n" +
      "If the issue persists, please contact us at <a href=\"mailto:support@vendor.example\">" + ApplicationLinks.SUPPORT_EMAIL + "</a>."
    );
    logo.setLayoutData(GridDataBuilder.createDefault()
      .grab(true, false)
      .align(SWT.CENTER, SWT.CENTER)
      .build()
    );

    SwtUtils.addLinkLauncher(logo);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // OK closes the dialog through Dialog's standard button handling.
    createButton(parent, OK, IDialogConstants.OK_LABEL, true);
  }
}
