/*
 * Builds the shared window for the update dialogs: a resizable dialog with no parent shell. Its
 * area holds a header with the subclass's title and description above a read-only, scrolling box
 * that shows the update message. When JFace builds the contents, createDialogArea sets the shell
 * title and then adds the header and the message area in that order, so the header sits above the
 * text in the one-column grid. Subclasses supply getTitle, getDescription and their own button
 * bars. The update manager and the message are kept for the subclasses and for the package's
 * button listeners.
 */
package t3.utils.gui.updatedialogs;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.online.updates.UpdateManager;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A base class for the update dialogs. It defines some common elements like the title bar etc
 */
public abstract class BaseUpdateDialog extends TrayDialog {

  /**
   * Shared with subclasses and with the package's button listeners, which call it to act on the
   * user's choice.
   */
  protected UpdateManager updateManager;
  protected String message;

  public BaseUpdateDialog(UpdateManager updateManager, String message) {
    // A null parent makes the dialog a top-level shell that no other window owns.
    super((Shell) null);
    this.updateManager = updateManager;
    this.message = message;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Shell shell = getShell();

    // getTitle is abstract, so the subclass's value shows both here in the window title and in the
    // header label.
    shell.setText(getTitle());
    shell.setLayout(GridLayoutBuilder.create().margins(0, 0).build());

    Composite dialogArea = new Composite(parent, SWT.NONE);

    dialogArea.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
    dialogArea.setLayoutData(
        GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build()
    );

    createHeader(dialogArea);
    createMessageArea(dialogArea);

    return dialogArea;
  }

  private void createMessageArea(Composite parent) {
    Composite messageArea = new Composite(parent, SWT.NONE);
    messageArea.setLayout(GridLayoutBuilder.create().margins(15, 0).extendedMargins(0, 0, 0, 6).build());
    messageArea.setLayoutData(
        GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build()
    );

    // A read-only Text is used instead of a Label so that long messages wrap and scroll. The
    // message must not be null, because SWT's Text rejects a null string.
    Text messageText = new Text(messageArea, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);

    messageText.setLayoutData(
        GridDataBuilder.createDefault().grab(true, true).build()
    );
    messageText.setEditable(false);
    messageText.setText(message);

    // Called on the whole dialog area after both the header and the message area have been added,
    // so every child created so far is covered.
    SwtUtils.applyTheme(parent);
  }

  /**
   * Returning true lets the user resize the window; subclasses set the starting size in
   * getInitialSize.
   */
  protected boolean isResizable() {
    return true;
  }

  /**
   * The header is a nested grid: an outer composite wraps a one-column text block holding the
   * title and description labels. It grabs horizontal space only, so any extra height goes to the
   * message area below it.
   */
  protected void createHeader(Composite parent) {
    Composite header = new Composite(parent, SWT.NONE);

    header.setLayout(GridLayoutBuilder.create()
        .margins(0, 0)
        .extendedMargins(0, 0, 0, 9)
        .spacing(0, 0)
        .build()
    );
    header.setLayoutData(GridDataBuilder.create()
        .align(SWT.FILL, SWT.FILL)
        .grab(true, false)
        .build()
    );

    {
      Composite headerTextWrapper = new Composite(header, SWT.NONE);

      headerTextWrapper.setLayout(GridLayoutBuilder.create()
          .columns(1)
          .extendedMargins(14, 14, 16, 15)
          .spacing(0, 3)
          .build()
      );
      headerTextWrapper.setLayoutData(GridDataBuilder.create()
          .align(SWT.FILL, SWT.FILL)
          .grab(true, false)
          .build()
      );

      {
        Label headerTitle = new Label(headerTextWrapper, SWT.NONE);

        // Fonts come from FontFactory by key on the default display; the title and the description
        // use different keys.
        headerTitle.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        headerTitle.setText(getTitle());
        headerTitle.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Label headerDescription = new Label(headerTextWrapper, SWT.NONE);

        headerDescription.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
        headerDescription.setText(getDescription());
        headerDescription.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      }
    }

    SwtUtils.applyTheme(header);
  }

  protected abstract String getTitle();

  protected abstract String getDescription();

  /**
   * Redeclared here so the listeners of this package can mark a choice before closing.
   */
  @Override
  protected void setReturnCode(int code) {
    super.setReturnCode(code);
  }
}
