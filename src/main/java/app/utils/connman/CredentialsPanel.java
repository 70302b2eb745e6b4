/*
 * Builds a four-column grid of rows for user name, password, authentication database and a hint
 * line, and gives getters and setters for the field values. The constructor creates the rows in
 * display order because the grid fills its cells left to right in creation order. The password row
 * returns its inner composite so the reveal button can be placed beside the password field.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.Images;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * A panel consisting of user name, password, authentication db and mechanism. The panel can be embedded in any
 * other composite.
 */
public class CredentialsPanel {

    private final Composite panel;
    private Text userNameText;
    /**
     * Package-private, so same-package classes holding this panel can read or change the field
     * directly.
     */
    Text passwordText;
    private Text authDbText;

    private final char emptyChar;
    private final char bulletChar;
    private final boolean passwordRevealDisabled;

    /**
     * Constructor.
     *
     * @param parent the parent composite
     * @param emptyChar echo character passed to the reveal toggle
     * @param bulletChar echo character passed to the reveal toggle
     * @param passwordRevealDisabled true if the reveal button should be disabled
     */
    public CredentialsPanel(Composite parent, char emptyChar, char bulletChar, boolean passwordRevealDisabled) {
        this.emptyChar = emptyChar;
        this.bulletChar = bulletChar;
        this.passwordRevealDisabled = passwordRevealDisabled;
        panel = new Composite(parent, SWT.NONE);
        // Four columns: each row is one label plus a control spanning the remaining three cells.
        panel.setLayout(GridLayoutBuilder.createPlain()
            .numColumns(4)
            .margins(5, 5)
            .build());
        createUserNameRow();
        Composite passwordRow = createPasswordRow();
        //password reveal
        ToolBar toolbar = (ToolBar) WidgetFactory2.TOOLBAR
            .create(passwordRow);
        // Right-aligned and not grabbing space, so the password field in the first column of the
        // inner composite takes the spare width.
        toolbar.setLayoutData(GridDataBuilder.create()
            .align(SWT.RIGHT, SWT.CENTER)
            .grab(false, false)
            .build());
        ToolItem toolPasswordReveal = new ToolItem(toolbar, SWT.PUSH);
        toolPasswordReveal.setImage(Images.get(IconName.ShowPassword));
        toolPasswordReveal.addSelectionListener(new PasswordEchoToggleListener(this, emptyChar, bulletChar,
                                                                               toolPasswordReveal));
        String revealTooltip = "Passwords are encrypted for storage.\n" +
                "\n" +
                "If you prefer we didn't store the password, leave this field blank.\n" +
                "You will then be prompted for a password when you attempt to connect to the server.";
        // When reveal is disabled, the button stays visible but greyed out, and the tooltip is
        // prefixed with the reason.
        if (passwordRevealDisabled) {
            toolPasswordReveal.setEnabled(false);
            revealTooltip = "The option to reveal passwords has been disabled in this installation.\n\n" + revealTooltip;
        }
        SwtUtils.setToolTip(toolbar, revealTooltip, 200);
        // empty row
        new Label(panel, SWT.NONE);
        // Four empty labels fill one whole row of the four-column grid, leaving a blank gap
        // between the password and authentication DB rows; fewer labels would shift later rows out
        // of their columns.
        new Label(panel, SWT.NONE);
        new Label(panel, SWT.NONE);
        new Label(panel, SWT.NONE);
        createAuthDbRow();
        createAuthModeRow();
    }

    public Composite getPanel() {
        return panel;
    }

    public void setUserName(String userName) {
        // Setters check disposal, so calls that arrive after the panel is closed do nothing
        // instead of failing; the getters have no such check.
        if (!SwtUtils.isDisposed(userNameText)) {
            userNameText.setText(userName);
        }
    }

    public void setAuthDb(String authDb) {
        if (!SwtUtils.isDisposed(authDbText)) {
            authDbText.setText(authDb);
        }
    }

    public void setPassword(char[] password) {
        if (!SwtUtils.isDisposed(passwordText)) {
            passwordText.setTextChars(password);
        }
    }

    public String getUserName() {
        return userNameText.getText();
    }

    public char[] getPassword() {
        return passwordText.getTextChars();
    }

    public String getAuthDb() {
        return authDbText.getText();
    }

    private void createAuthModeRow() {
        Label authMechSelLabel = new Label(panel, SWT.NONE);
        authMechSelLabel.setText("Authentication Mode:");
        // The label is hidden but still occupies the first cell, so the hint text lines up under
        // the authentication DB field in the other three columns.
        authMechSelLabel.setVisible(false);
        Label authMechtext = new Label(panel, SWT.NONE);
        authMechtext.setText("The database where the user is defined");
        authMechtext.setLayoutData(GridDataBuilder.createPlain().span(3, 1).build());
    }

    private void createAuthDbRow() {
        new Label(panel, SWT.NONE).setText("Authentication DB:");
        authDbText = (Text) WidgetFactory2.TEXT
            .create(panel);
        authDbText.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .span(3, 1)
            .build());
        // Strips every leading $ as the user types, e.g. "$$admin" becomes "admin"; a $ later in
        // the name is kept.
        authDbText.addModifyListener(event -> {
            String text = authDbText.getText();
            // no leading $ please!
            boolean changed = false;
            while (text.startsWith("$")) {
                text = text.substring(1);
                changed = true;
            }
            // The text is reset only when something was removed; if setText fires this listener
            // again, the text no longer starts with $, so changed stays false and the recursion
            // ends.
            if (changed) {
                authDbText.setText(text);
            }
        });
    }

    private Composite createPasswordRow() {
        new Label(panel, SWT.NONE).setText("Password:");
        Composite passwordComposite = new Composite(panel, SWT.NONE);
        passwordComposite.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.TOP)
            .grab(true, false)
            .span(3, 1)
            .build());
        // Two columns with no spacing: the password field here and the reveal toolbar that the
        // constructor adds later.
        passwordComposite.setLayout(
            GridLayoutBuilder.create().numColumns(2)
                 .equalWidth(false)
                 .spacing(0, 0)
                 .margins(0, 5)
                 .extendedMargins(0, 0, 0, 0)
                 .build());
        passwordText = (Text) WidgetFactory2.PASSWORD_TEXT
            .create(passwordComposite);
        passwordText.setLayoutData(GridDataBuilder.create()
            .align(SWT.FILL, SWT.TOP)
            .grab(true, false)
            .span(1, 1)
            .build());
        return passwordComposite;
    }

    private void createUserNameRow() {
        new Label(panel, SWT.NONE).setText("User name:");
        userNameText = (Text) WidgetFactory2.TEXT
            .create(panel);
        userNameText.setLayoutData(GridDataBuilder.createPlain()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .span(3, 1)
            .build());
    }

}
