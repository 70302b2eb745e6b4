/*
 * Adds a custom area below the JFace message text that holds one centred clickable link. The same
 * string serves as both its target and its visible text. Clicks on it go to a listener that is
 * given this dialog.
 */
package app.eldanex.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A message dialog that contains a link.
 */
class LinkMessageDialog extends MessageDialog {

  final String link;
  final AppWindow owner;

  LinkMessageDialog(AppWindow owner, Shell parentShell,
                    String dialogTitle,
                    Image dialogTitleImage,
                    String dialogMessage,
                    int dialogImageType,
                    String[] dialogButtonLabels,
                    int defaultIndex,
                    String link) {
    super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
    this.owner = owner;
    this.link = link;
  }

  @Override
  protected Control createCustomArea(Composite parent) {
    // Wrapping the link in its own grid composite lets it grab horizontal space and centre itself
    // within the area.
    Composite linkContainer = new Composite(parent, SWT.NONE);
    linkContainer.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    linkContainer.setLayout(GridLayoutBuilder.create().build());
    Link link = new Link(linkContainer, SWT.NONE);
    // SWT Link renders only the text inside anchor tags as clickable, and the link string is
    // inserted as is for both href and label.
    link.setText("<a href=\"" + this.link + "\">" + this.link + "</a>");
    link.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
    link.addSelectionListener(new LaunchTargetListener(this));
    // The container, not the link, is returned, since it is the control the message dialog places
    // below its message.
    return linkContainer;
  }
}
