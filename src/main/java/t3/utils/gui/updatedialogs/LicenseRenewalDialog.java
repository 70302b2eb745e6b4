/*
 * Shows a notice, parented to a given shell, that a newer version was released and that the
 * license must be renewed to keep getting updates. It has a link to the renewal page and a single
 * OK button. The link text is built from the version string. Selecting the link goes to
 * OpenLicenseLinkListener, which opens the renewal URL with the system's program launcher.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.ApplicationLinks;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Represents the 'A new version of 3T has been released. Please renew your license to continue
 * receiving updates.' dialog.
 */
public class LicenseRenewalDialog extends Dialog {
  /**
   * Must not be null, because createLinkArea calls isEmpty on it; an empty string leaves the
   * version out of the text.
   */
  private String version;

  public LicenseRenewalDialog(Shell parentShell, String version) {
    super(parentShell);
    this.version = version;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Update Available");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // Dialog's own createDialogArea returns a Composite, so the cast holds; its layout data and
    // layout are then replaced.
    Composite container = (Composite) super.createDialogArea(parent);

    container.setLayoutData(GridDataBuilder.create()
        .align(SWT.FILL, SWT.FILL)
        .grab(true, true)
        .build()
    );
    container.setLayout(GridLayoutBuilder.createDefault()
        .columns(2)
        .margins(10, 10)
        .build()
    );

    createLinkArea(container);

    return container;
  }

  private void createLinkArea(Composite parent) {
    Link logo = new Link(parent, SWT.NONE);
    // With version "5.1" the first sentence reads 'A new version (5.1) of ... has been released.';
    // with "" both the parentheses and their trailing space disappear.
    logo.setText("A new version " +
        ((this.version.isEmpty()) ? "" : ("(" + this.version + ") ")) + "of Studio 3T has been released.\n\n" +
        "To continue receiving updates for Studio 3T,\n" +
        "please renew your license at <a href=\"#internal-link\">" + ApplicationLinks.LICENSE_RENEWAL_URL + "</a>"
    );
    logo.setLayoutData(GridDataBuilder.createDefault()
        .grab(true, false)
        .align(SWT.CENTER, SWT.CENTER)
        .build()
    );

    // The anchor's href is a fixed placeholder and its visible text is LICENSE_RENEWAL_URL, while
    // the listener opens LICENSE_RENEWAL_LINK.
    logo.addSelectionListener(new OpenLicenseLinkListener(this));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // There is only an OK button; Dialog's standard handling for that id sets the return code and
    // closes the dialog.
    createButton(parent, Dialog.OK, IDialogConstants.OK_LABEL, true);
  }
}
