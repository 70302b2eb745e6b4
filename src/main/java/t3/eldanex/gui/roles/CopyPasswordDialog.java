/*
 * Asks for new passwords for users being copied between databases, and keeps Continue disabled
 * until every enabled password field holds non-blank text. With several users, createDialogArea
 * builds one bordered block per user inside a scrolled area, plus a radio pair that picks between
 * those per-user fields and one shared field; with a single user it builds just that user's block.
 * Every Text it creates, shared or per user, goes into passwordFields, which updateContinueButton
 * scans. setUsers must be called before the dialog area is built, and updateContinueButton relies
 * on continueButton, which exists only once the button bar has been created.
 */
package t3.eldanex.gui.roles;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Platform;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.policy.AiHelperPolicy;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class CopyPasswordDialog extends BaseDialog {

  /**
   * Background for every user block and each widget inside it, so a block shows as one shaded
   * panel.
   */
  private final Color backgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);

  private final char NO_ECHO_CHAR = '\0';

  /**
   * Mask character for password fields, fixed in the constructor: a filled circle on Mac and
   * Windows, an asterisk elsewhere.
   */
  final char echoChar;

  /**
   * Every password Text built by this dialog, including the shared one; only the enabled ones
   * count toward the Continue check.
   */
  final List<Text> passwordFields;

  /**
   * Raw list whose entries are cast to UserCopyState when blocks are built; it must hold at least
   * one entry before the dialog area is created.
   */
  List users;

  Button continueButton;

  @SuppressWarnings("WeakerAccess")
  protected CopyPasswordDialog(Shell parent) {
    super(parent);

    passwordFields = new ArrayList();

    if (Platform.isMac() || Platform.isWindows()) {
      echoChar = '\u25CF';
    } else {
      echoChar = '*';
    }
  }


  public void setUsers(List users) {
    this.users = users;
  }

  public List getUsers() {
    return users;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Create password for copied users");
  }

  @Override
  protected boolean isResizable() {
    // Resizable, so the scrolled user area, which grabs extra space, can be enlarged.
    return true;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);

    container.setLayoutData( GridDataBuilder.create()
      .alignment( SWT.FILL, SWT.FILL ).grab( true, true ).build());
    container.setLayout( GridLayoutBuilder.create()
      .numColumns( 1 ).equalWidth( false ).marginWidth( 10, 10 ).marginHeight( 10, 10 ).build());

    // More than one user gets per-user blocks plus a shared-password option; exactly one user
    // takes the else branch with a single block.
    if (users.size() > 1) {
      Label label = new Label(container, SWT.NONE);
      label.setText("Brightlane cannot automatically copy passwords when copying users from another database.\n\n"
        + "To complete the operation, please type a password for each user, or use specify one for all.");

      Composite passwordsPanel = new Composite(container, SWT.NONE);
      passwordsPanel.setLayout( GridLayoutBuilder.create().numColumns( 1 ).build());
      passwordsPanel.setLayoutData( GridDataBuilder.create()
        .alignment( SWT.FILL, SWT.FILL ).span( 1, 1 ).grab( true, true ).build());

      Button radio1 = new Button(passwordsPanel, SWT.RADIO);
      radio1.setText("Type a password for each individual user");
      // Per-user mode is the starting choice, which is why the shared field and its toolbar are
      // disabled further down.
      radio1.setSelection(true);

      ScrolledComposite scrolledComposite = new ScrolledComposite(passwordsPanel,
        SWT.V_SCROLL);
      // Height hint is -1 (SWT.DEFAULT, size to content) for fewer than four users and 300 pixels
      // otherwise; e.g. 3 users gives -1, 5 users gives a 300-pixel area that scrolls.
      scrolledComposite.setLayoutData( GridDataBuilder.create()
        .alignment( SWT.FILL, SWT.FILL ).span( 1, 1 ).hint( SWT.DEFAULT, users.size() < 4 ? -1 : 300 ).grab( true, true ).build());

      Composite password = new Composite(scrolledComposite, SWT.NONE);
      password.setLayout( GridLayoutBuilder.createEmpty().margins( 18, 0, 0, 0 ).numColumns( 1 ).build() );
      password.setLayoutData( GridDataBuilder.create()
        .alignment( SWT.FILL, SWT.FILL ).span( 1, 1 ).grab( true, true ).build());

      for (Object user : users) {
        createUserRow(password, (UserCopyState) user);
      }

      scrolledComposite.setContent(password);
      scrolledComposite.setExpandHorizontal(true);
      scrolledComposite.setExpandVertical(true);
      // Must come after the rows are built, since it measures them; with both expand flags set,
      // the content fills the viewport and a vertical scrollbar appears once the viewport is
      // shorter than this size.
      scrolledComposite.setMinSize(password.computeSize(SWT.DEFAULT, SWT.DEFAULT));

      Button radio2 = new Button(passwordsPanel, SWT.RADIO);
      radio2.setText("Use the same password for all copied users");

      Composite passwordContainer = new Composite(passwordsPanel, SWT.NONE);
      passwordContainer.setLayoutData( GridDataBuilder.create()
        .alignment( SWT.FILL, SWT.FILL ).grab( true, true ).build());
      passwordContainer.setLayout( GridLayoutBuilder.createEmpty()
        .margins( 18, 10, 0, 0 ).numColumns( 2 ).build());

      Text passwordText = (Text) WidgetFactory2.TEXT.create(passwordContainer);
      passwordText.setLayoutData( GridDataBuilder.create()
        .alignment( SWT.FILL, SWT.CENTER ).widthHint( 100, SWT.DEFAULT )
        .span( 1, 1 ).grab( true, false ).build());

      ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(passwordContainer);
      ToolItem toggleItem = new ToolItem(toolBar, SWT.PUSH);
      toggleItem.setImage(ImageRegistry.getImage(IconName.ShowPassword));
      toggleItem.addSelectionListener(new ShowPasswordListener(this, passwordText, toggleItem));
      // The show-password toggle is enabled only when AiHelperPolicy.isDisabled() returns false.
      toggleItem.setEnabled(!AiHelperPolicy.isDisabled());

      passwordText.addModifyListener(new SharedPasswordListener(this, passwordText));

      // The shared field joins passwordFields, but while it is disabled updateContinueButton skips
      // it.
      passwordFields.add(passwordText);

      // Disabled at start because per-user mode is the selected radio.
      passwordText.setEnabled(false);
      toolBar.setEnabled(false);

      // Each radio listener gets the shared field, its toolbar and the scrolled per-user area as
      // its targets.
      radio1.addSelectionListener(new PasswordPerUserChoiceListener(
          this,
          radio1, passwordText, toolBar, scrolledComposite));
      radio2.addSelectionListener(new SharedPasswordChoiceListener(
          this,
          radio2, passwordText, toolBar, scrolledComposite));
    } else {
      Label label = new Label(container, SWT.NONE);
      label.setText("Brightlane cannot automatically copy passwords when copying users from another database.\n\n"
        + "To complete the operation, please type a password.");

      Composite mainPane = new Composite(container, SWT.NONE);
      mainPane.setLayout( GridLayoutBuilder.createEmpty().numColumns( 1 ).build());
      mainPane.setLayoutData( GridDataBuilder.create()
        .alignment( SWT.FILL, SWT.FILL ).span( 1, 1 ).widthHint( SWT.DEFAULT, 50 ).grab( true, true ).build());

      // Single-user case reads the first entry directly.
      createUserRow(mainPane, (UserCopyState) users.get(0));
		}

    return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
    // Continue starts disabled; updateContinueButton enables it once every enabled password field
    // has non-blank text.
    continueButton = createButton(parent, IDialogConstants.OK_ID, "Continue", true);
		continueButton.setEnabled(false);
    createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

  /**
   * Adds a bordered block showing the user's icon and name, followed by a
   * password field with a show/hide toggle.
   */
  private void createUserRow(Composite parent, UserCopyState user ) {
    Composite container = new Composite(parent, SWT.BORDER);
    container.setLayoutData( GridDataBuilder.create()
      .alignment( SWT.FILL, SWT.FILL ).grab( true, true ).build());
    container.setLayout( GridLayoutBuilder.create().marginWidth( 10, 10 ).marginHeight( 10, 10 ).numColumns( 1 ).build() );
    // SWT children do not inherit this background by default, so each nested composite and label
    // below sets it too.
    container.setBackground(backgroundColor);

    // layout with icon and name of a user: [icon] User:        example-user
    {
      Composite userRow = new Composite(container, SWT.NONE);
      userRow.setLayoutData( GridDataBuilder.create()
        .alignment( SWT.FILL, SWT.FILL ).grab( true, true ).build());
      userRow.setLayout( GridLayoutBuilder.create().marginHeight( 0, 0 ).numColumns( 3 ).build() );
      userRow.setBackground(backgroundColor);

      // icon
      Label icon = new Label(userRow, SWT.NONE);
      icon.setImage(ImageRegistry.getImage(IconName.UserColor));
      icon.setBackground(backgroundColor);

      // user label
      Label userLabel = new Label(userRow, SWT.NONE);
      userLabel.setBackground(backgroundColor);
      userLabel.setText("User:");

      // user name
      Label userName = new Label(userRow, SWT.NONE);
      userName.setBackground(backgroundColor);
      // The shown name comes from the Account held by the UserCopyState.
      userName.setText(user.getUser().getName());
    }

    // layout with password widgets:
    // Password:                 [                                  ][\u29BF]
    {
      Composite passwordRow = new Composite(container, SWT.NONE);
      passwordRow.setLayoutData( GridDataBuilder.create()
        .alignment( SWT.FILL, SWT.FILL ).heightHint( 21, SWT.DEFAULT ).grab( true, true ).build());
      passwordRow.setLayout( GridLayoutBuilder.createEmpty().numColumns( 3 ).build());
      passwordRow.setBackground(backgroundColor);

      // password label
      Label passwordLabel = new Label(passwordRow, SWT.NONE);
      passwordLabel.setBackground(backgroundColor);
      passwordLabel.setText("Password:");

      // password text field
      Text passwordText = (Text) WidgetFactory2.TEXT.create(passwordRow);
      passwordText.setLayoutData( GridDataBuilder.create()
        .alignment( SWT.FILL, SWT.CENTER ).widthHint( 100, SWT.DEFAULT ).span( 1, 1 ).grab( true, true ).build());

      // show/hide password toggle button
      ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(passwordRow);
      toolBar.setBackground(backgroundColor);
      ToolItem toggleItem = new ToolItem(toolBar, SWT.PUSH);
      toggleItem.setImage(ImageRegistry.getImage(IconName.ShowPassword));
      toggleItem.addSelectionListener(new ShowPasswordListener(this, passwordText, toggleItem));

      // The modify listener receives both this user's state and its field.
      passwordText.addModifyListener(new UserPasswordListener(this, user, passwordText));

      // Registering the field here makes it count toward the Continue check.
      passwordFields.add(passwordText);

      toggleItem.setEnabled(!AiHelperPolicy.isDisabled());
    }
  }


  // disable / enable "continue" button
  final void updateContinueButton() {
    // Disabled fields are filtered out, so a disabled shared field or disabled per-user fields
    // never block Continue; allMatch on no fields returns true, enabling the button. Example:
    // enabled fields holding "a" and "  " give false because the second is blank.
    boolean enabled = passwordFields.stream()
      .filter(((Text t) -> { return t.getEnabled(); }))
      .allMatch(t -> {
        String text = t.getText();
        return !StringUtils.isBlank(text);
      });
    continueButton.setEnabled(enabled);
  }
}
