/*
 * Shows a dialog whose checkboxes decide which parts of a connection go into an exported
 * connection URI, with a text field holding the result and a warning line. Callers must set the
 * connection manager and the export source before the widgets are created, since createDialogArea
 * reads both. initializeValues fills the URI through updateUri, which picks the source or the
 * converted connection, refreshes the username warning and asks the manager to render the URI.
 * Each checkbox listener is handed this dialog.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.banner.SettingsRegistry;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.policy.AiHelperPolicy;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Dialog exporting a connection as a connection URI.
 */
public class ExportUriDialog extends BaseDialog {

    /**
     * Package-private fields are reachable from the same-package listener classes that are handed
     * this dialog.
     */
    ConnectionManagerBase connection;
    ConnectionInfoBase exportSource;
    /**
     * Read by updateUri instead of exportSource while the convert checkbox is selected.
     */
    Connection2 convertedConnection;
    Button includeUsernameButton;
    Button includePasswordsButton;
    private Button includeFoldersButton;
    private Button includeExtensionsButton;
    Button convertButton;
    Text uriText;
    private Label warningLabel;
    private boolean omitExtensions;
    private SettingsRegistry settings;

    /**
     * Quoted in the warning that updateUri shows when authentication is on and the username is
     * either excluded or not stored.
     */
    public final String usernamePlaceholder = "<3t__user>";
    public final String passwordPlaceholder = "<password>";

    /**
     * Constructor.
     *
     * @param parentShell shell
     * @param omitExtensionsByDefault whether to omit 3T extensions by default
     */
    public ExportUriDialog(Shell parentShell, boolean omitExtensionsByDefault) {
        super(parentShell);
        // The extensions checkbox starts checked exactly when extensions are not omitted by
        // default.
        omitExtensions = omitExtensionsByDefault;
        settings = AppWindow.getInstance().getSettingsRegistry();
    }

    /**
     * Set the connection implementation.
     *
     * @param connection connection implementation
     */
    public void setConnection(ConnectionManagerBase connection) {
        this.connection = connection;
    }

    public ConnectionManagerBase getConnection() {
        return this.connection;
    }

    /**
     * Set this to the source connection the URI is generated for.
     *
     * @param connectionInfo the connection to export
     */
    public void setExportSource(ConnectionInfoBase connectionInfo) {
        this.exportSource = connectionInfo;
    }

    /**
     * Create the widgets.
     *
     * @param parent the parent composite
     * @return the created dialog area
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
                                  .grab(true, true)
                                  .hint(550, SWT.DEFAULT)
                                  .build());
        area.setLayout(GridLayoutBuilder.create().numColumns(1)
                            .equalWidth(false)
                            .margins(10, 10)
                            .spacing(10, 10)
                            .build());

        Label helpLabel = new Label(area, SWT.NONE);
        helpLabel.setText(
                "You can export connection settings to a connection URI.");

        includeUsernameButton = new Button(area, SWT.CHECK);
        includeUsernameButton.setText("Include &username");
        // The username is included by default and passwords are not; the passwords box is disabled
        // entirely when the password policy restricts them.
        includeUsernameButton.setSelection(true);
        includeUsernameButton.addSelectionListener(new PasswordOptionToggleListener
            (this));

        includePasswordsButton = new Button(area, SWT.CHECK);
        includePasswordsButton.setText("Include &passwords");
        includePasswordsButton.setSelection(false);
        includePasswordsButton.setEnabled(!AiHelperPolicy.arePasswordsRestricted());
        includePasswordsButton.addSelectionListener(new UriUpdateSelectionListener(this));

        includeFoldersButton = new Button(area, SWT.CHECK);
        includeFoldersButton.setText("Include &folders");
        includeFoldersButton.setSelection(false);
        includeFoldersButton.addSelectionListener(new UriUpdateSelectionListener(this));

        includeExtensionsButton = new Button(area, SWT.CHECK);
        includeExtensionsButton.setText("Include 3T &extensions (e.g. SSH configuration)");
        includeExtensionsButton.setSelection(!omitExtensions);
        includeExtensionsButton.addSelectionListener(new UriUpdateSelectionListener(this));

        // The convert checkbox exists only when the manager supports conversion, and then the
        // export source must be a Connection2 or the cast fails; updateUri repeats the same check
        // before touching convertButton, which otherwise stays null.
        if (connection.supportsConversion()) {
            Connection2 con = (Connection2)exportSource;
            convertButton = new Button(area, SWT.CHECK);
            convertButton.setText("&Convert to Standard");
            convertButton.setSelection(false);
            // Conversion is offered only for SRV-scheme connections; for any other scheme the box
            // is shown but disabled.
            convertButton.setEnabled(con.getScheme() == ConnectionScheme.SRV);
            convertButton.addSelectionListener(new ConvertSelectionListener(this, con));
        }

        uriText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);

        uriText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        // Placeholder lines give the text field its starting height before updateUri replaces the
        // content.
        uriText.setText("\n\n\n"); // 3 lines fixed size

        warningLabel = new Label(area, SWT.NONE);
        warningLabel.setText("");
        warningLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        return area;
    }

    /**
     * Create the copy and close buttons.
     *
     * @param parent the parent composite
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // copy to clipboard button
        parent.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).grab(true, false)
                                  .build());
        // The last argument makes this the default button, so pressing Enter triggers copying.
        createButton(parent, IDialogConstants.NO_ID, "&Copy to clipboard",
                     true).addSelectionListener(new CopyToClipboardListener(this));

        // close
        createButton(parent, IDialogConstants.OK_ID, "Close", false);

    }

    /**
     * Initialize the URI.
     */
    @Override
    protected void initializeValues() {
        // Fills the URI for the first time; updateUri needs every widget that createDialogArea
        // builds.
        updateUri();
    }

    /**
     * Recompute and update the displayed URI.
     */
    final void updateUri() {
        ConnectionInfoBase connInfo;
        // When conversion is supported, e.g. for an SRV source with Convert checked, the converted
        // connection is exported; otherwise the original source is.
        if (connection.supportsConversion()) {
            connInfo = convertButton.getSelection() ? convertedConnection : exportSource;
        } else {
            connInfo = exportSource;
        }
        // prepare runs before the authentication and stored-username queries below and before
        // toUri reads the connection.
        connInfo.prepare();

        if (!SwtUtils.isDisposed(includeUsernameButton)) {
            // Warning cases: authentication on with the username included but none stored, or
            // authentication on with the username excluded, both ask the user to replace the
            // placeholder; every other case clears the warning, including authentication off.
            if (includeUsernameButton.getSelection() &&
                    connInfo.isAuthenticationEnabled()) {
                if (!connInfo.hasStoredUserName()) {
                    warningLabel.setText("Replace " + usernamePlaceholder + " with your username.");
                } else {
                    warningLabel.setText("");
                }
            } else if (connInfo.isAuthenticationEnabled() &&
                    !includeUsernameButton.getSelection()) {
                warningLabel.setText("Replace " + usernamePlaceholder + " with your username.");
            } else {
                warningLabel.setText("");
            }
        }
        // The four checkbox states are passed to the manager, which builds the URI text.
        uriText.setText(connection.toUri(connInfo,
                                     includeUsernameButton.getSelection(), includePasswordsButton.getSelection(),
                                     includeFoldersButton.getSelection(), includeExtensionsButton.getSelection()));
    }

}
