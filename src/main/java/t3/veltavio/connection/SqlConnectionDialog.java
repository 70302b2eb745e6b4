/*
 * Modal SWT dialog that creates or edits an SQL connection on a working copy and writes back to
 * the original only on Save. createDialogArea builds the name and folder fields plus Server, SSH
 * Tunnel and Custom Options tabs. Each server field editor is stored in propertyControls under its
 * FieldBinding, and the list that the selected SqlFormat's visitor returns decides which editors
 * are shown and flushed. initializeValues loads the working copy into the widgets. okPressed
 * copies the widgets back, rejects duplicate names and then updates the original.
 */
package t3.veltavio.connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.common.license.LicenseManager;
import t3.common.license2.AccountLicense;
import app.eldanex.gui.AppWindow;
import convert.veltavio.SqlFormat;
import convert.veltavio.SqlFormatVisitor;
import app.sharing.Connection2;
import app.utils.AppInfo;
import app.utils.FieldBinding;
import app.utils.ApplicationLinks;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import app.utils.pagedtable.ColumnSpec;
import app.utils.pagedtable.ColumnDefinition;
import app.utils.pagedtable.ItemImpl;
import app.utils.pagedtable.TableColumnViewer;
import app.utils.connman.SaveLocationCombo;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.ConnectionInfoBase;
import app.utils.connman.model.ServerDescription;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutTable;
import app.utils.OperatorTemplate;
import app.utils.gui.EnumComboBox;
import app.utils.gui.LabeledControl;
import app.utils.gui.StatusIndicator;
import app.utils.gui.CheckBoxEditor;
import app.utils.gui.HostPortEditor;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.images.IconName;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.gui.SecretEditor;
import app.utils.gui.TextFieldEditor;
import app.utils.proxy.ProxySettingsComposite;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.ssh.SshTunnelPanel;
import app.utils.Platform;

public class SqlConnectionDialog extends BaseDialog implements OperatorTemplate {
    /**
     * Each binding pairs a value type, a setter, a getter and a label. The bindings serve as keys
     * in propertyControls and as the entries in the visitor's lists of fields to show.
     */
    static final FieldBinding hostField = new FieldBinding(ServerDescription.class, (BiConsumer<SqlConnectionInfo, ServerDescription>) SqlConnectionInfo::setServer, (Function<SqlConnectionInfo, ServerDescription>) SqlConnectionInfo::getServerDescription, "Host:");
    static final FieldBinding usernameField = new FieldBinding(String.class, (BiConsumer<SqlConnectionInfo, String>) ConnectionInfoBase::setUsername, (Function<SqlConnectionInfo, String>) ConnectionInfoBase::getUsername, "Username:");
    static final FieldBinding passwordField = new FieldBinding(EncryptedSecret.class, (BiConsumer<SqlConnectionInfo, EncryptedSecret>) ConnectionInfoBase::setPassword, (Function<SqlConnectionInfo, EncryptedSecret>) ConnectionInfoBase::getPassword, "Password:");
    static final FieldBinding databaseField = new FieldBinding(String.class, (BiConsumer<SqlConnectionInfo, String>) SqlConnectionInfo::setDatabase, (Function<SqlConnectionInfo, String>) SqlConnectionInfo::getDatabase, "Database:");
    static final FieldBinding serviceNameField = new FieldBinding(String.class, (BiConsumer<SqlConnectionInfo, String>) SqlConnectionInfo::setServiceName, (Function<SqlConnectionInfo, String>) SqlConnectionInfo::getServiceName, "Service Name:");
    /**
     * Uses the same database getter and setter as databaseField under a different label, so both
     * editors write one property; the format's list decides which of them appear.
     */
    static final FieldBinding schemaUserField = new FieldBinding(String.class, (BiConsumer<SqlConnectionInfo, String>) SqlConnectionInfo::setDatabase, (Function<SqlConnectionInfo, String>) SqlConnectionInfo::getDatabase, "Schema/User:");
    static final FieldBinding roleField = new FieldBinding(SqlConnectionRole.class, (BiConsumer<SqlConnectionInfo, SqlConnectionRole>) SqlConnectionInfo::setRole, (Function<SqlConnectionInfo, SqlConnectionRole>) SqlConnectionInfo::getRole, "Role:");
    static final FieldBinding trustCertificateField = new FieldBinding(Boolean.class, (BiConsumer<SqlConnectionInfo, Boolean>) SqlConnectionInfo::setTrustServerCertificate, (Function<SqlConnectionInfo, Boolean>) SqlConnectionInfo::isTrustServerCertificate, "Trust server certificate");

    private final List<String> tags;
    final SqlConnectionManager connectionManager;
    private final SqlConnectionInfo originalConnection;
    /**
     * Shared with SaveLocationCombo and updated in isValid; Save stays disabled while it is true.
     */
    private final AtomicBoolean folderError = new AtomicBoolean(false);
    private List<String> propertyNames;
    final SqlConnectionInfo connection;
    private final boolean hasChanges = false;
    /**
     * All formats in enum declaration order; the first one becomes the default for a connection
     * that has no format.
     */
    private final List<SqlFormat> sqlFormats = Arrays.asList(SqlFormat.values());
    private final Map<FieldBinding, LabeledControl> propertyControls = new HashMap<>();
    /**
     * Maps each SqlFormat to the list of field bindings that the format uses.
     */
    private static final SqlFormatVisitor sqlFormatVisitor = new SqlOptionSets();
    protected Text nameText;
    protected Combo folderCombo;
    private EnumComboBox sqlFormatSelector;
    private ProxySettingsComposite customOptionsPanel = null;
    private SshTunnelPanel sshTunnelPanel;
    private StatusIndicator licenseMessage;

    /**
     * Wraps the port text so that format changes can fill in a default through
     * setTextIfUnmodified.
     */
    private ModifyGuardedText portSetter;

    private TableColumnViewer customDriverOptionsTable;
    private ItemImpl propertyNameColumn;
    ItemImpl propertyValueColumn;

    private SqlConnectionDialog(Shell parent, SqlConnectionInfo original, SqlConnectionManager connectionManager) {
        super(parent);
        tags = new ArrayList<>();
        propertyNames = new ArrayList<>();
        setBlockOnOpen(true);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        setSettingsKey("SQLConnectionDialogEditor_");
        // sqlFormats.get(0) below needs at least one enum constant.
        if (sqlFormats.isEmpty()) {
            throw new IllegalStateException("No SQL drivers found");
        }

        originalConnection = original;
        // Edits go to a separate SqlConnectionInfo built from the original; the original is
        // written only through copyFrom in saveFields.
        connection = (original != null)
                ? new SqlConnectionInfo(original)
                : new SqlConnectionInfo();
        if (connection.getSqlFormat() == null) {
            connection.setSqlFormat(sqlFormats.get(0));
        }
        if (original == null) {
            setDialogTitle("New SQL Connection");
        } else {
            setDialogTitle("Edit SQL Connection");
        }
        this.connectionManager = connectionManager;
    }

    public static SqlConnectionDialog create(final Shell parent, final SqlConnectionInfo original, final SqlConnectionManager connectionManager3) {
        // Edit mode needs an original; requireNonNull throws instead of letting null fall through
        // to the new-connection path.
        return new SqlConnectionDialog(parent, Objects.requireNonNull(original), connectionManager3);
    }

    public static SqlConnectionDialog create(final Shell parent, final SqlConnectionManager connectionManager3) {
        return new SqlConnectionDialog(parent, null, connectionManager3);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite dialogArea = (Composite) super.createDialogArea(parent);
        dialogArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        dialogArea.setLayout(GridLayoutBuilder.fillDefaults().margins(10, 10).spacing(5, 10).equalWidth(false).create());

        Composite sectionsComposite = new Composite(dialogArea, SWT.NONE);
        sectionsComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        sectionsComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).extendedMargins(0, 0, 0, 0).numColumns(2).equalWidth(false).create());

        new Label(sectionsComposite, SWT.NONE).setText("Name:");
        nameText = new Text(sectionsComposite, SWT.BORDER);
        nameText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // Every edit to the name re-validates the Save button.
        nameText.addModifyListener((ModifyEvent event2) -> updateOkButton());

        new Label(sectionsComposite, SWT.NONE).setText("Folder:");
        folderCombo = new SaveLocationCombo(sectionsComposite, folderError).getCombo();
        folderCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        folderCombo.addListener(SWT.Selection, event2 -> updateOkButton());

        ControlTabFolder tabFolder = new ControlTabFolder(dialogArea,true);
        tabFolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        tabFolder.addTab("Server", createServerPage(tabFolder));
        tabFolder.addTab("SSH Tunnel", createSshTunnelPage(tabFolder));
        tabFolder.addTab("Custom Options", createCustomOptionsPage(tabFolder));
        return dialogArea;
    }


    private Composite createServerPage(Composite parent) {
        Composite container = new Composite(parent, SWT.BORDER);
        container.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        container.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).spacing(10, 5).extendedMargins(0, 0, 0, 0).create());
        new Label(container, SWT.NONE).setText("SQL Server Type");
        sqlFormatSelector = new EnumComboBox(container, sqlFormats, null,
                (Function<SqlFormat, String>) SqlFormat::getDisplayNameWithLicenseRestriction);
        sqlFormatSelector.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // The working copy's format is updated before onFormatChanged re-applies field visibility,
        // the default port and the license notice.
        sqlFormatSelector.setOnChange((Consumer<SqlFormat>) format -> {
            connection.setSqlFormat(format);
            onFormatChanged(format);
        });
        // An empty label spanning both columns acts as a spacer row.
        new Label(container, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().span(2,1).create());
        createServerFields(container);
        Composite licensePanel = new Composite(container, SWT.NONE);
        // Grabs the leftover space and aligns to the bottom, so the license warning sits at the
        // foot of the page.
        licensePanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL,SWT.BOTTOM).span(2,0).grab(true,true).create());
        licensePanel.setLayout(GridLayoutBuilder.swtDefaults().extendedMargins(0,0,0,0).margins(0,0).numColumns(1).create());
        licenseMessage = new StatusIndicator(licensePanel,"",IconName.Warning,null,SWT.WRAP);
        licenseMessage.setVisible(false);
        return container;
    }

    private void createServerFields(Composite parent) {
        // The host editor's port field is wrapped here so that onFormatChanged can set the
        // format's default port.
        HostPortEditor hpf = (HostPortEditor) registerSection(new HostPortEditor(parent, hostField, () -> connection));
        portSetter = new ModifyGuardedText(hpf.getPortField());
        registerSection(new TextFieldEditor(parent, usernameField, () -> connection));
        registerSection(new TextFieldEditor(parent, schemaUserField, () -> connection));
        registerSection(new SqlRoleCombo(this, parent, roleField, () -> connection));
        registerSection(new SecretEditor(parent, passwordField, () -> connection));
        registerSection(new TextFieldEditor(parent, databaseField, () -> connection));
        registerSection(new TextFieldEditor(parent, serviceNameField, () -> connection));
        registerSection(new CheckBoxEditor(parent, trustCertificateField, () -> connection));
    }

    /**
     * Keyed by the editor's binding, so a second editor with an equal binding would replace the
     * first in the map.
     */
    private LabeledControl registerSection(LabeledControl sd) {
        propertyControls.put(sd.getModel(), sd);
        return sd;
    }

    private Composite createSshTunnelPage(Composite parent) {
        sshTunnelPanel = new SshTunnelPanel(parent);
        return sshTunnelPanel;
    }

    @SuppressWarnings("WeakerAccess")
    private Composite createCustomOptionsPage(Composite parent) {

        Composite options = new Composite(parent, SWT.NONE);
        options.setLayoutData(GridDataBuilder.fillDefaults().grab(true,true).create());
        options.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).margins(10, 10).spacing(10, 5).extendedMargins(0, 0, 0, 0).create());

        new Label(options,SWT.NONE).setText("Custom Driver Options");
        customDriverOptionsTable = TableColumnViewer.createSimple(options,SWT.NONE,true);
        customDriverOptionsTable.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL,SWT.FILL).grab(true,true).create());
        // Grid lines are shown everywhere except Windows with a dark theme.
        if(!Platform.isWindows() || !ThemeSettings.current.isDarkTheme()) { customDriverOptionsTable.setLinesVisible(true); }
        customDriverOptionsTable.setHeaderVisible(true);
        ShortcutTable keyHandler = new ShortcutTable();
        // Reads the property names from the table model before asking for confirmation. It removes
        // them from the working copy's custom properties only on OK, then rebuilds the rows with
        // the blank row selected.
        keyHandler.createForBinding(CommandId.GENERAL_REMOVE_ITEM).bindRunnable(() -> {
            List<String> propertiesToRemove = customDriverOptionsTable.getModel().copyColumns();
            if (DialogUtils.confirmOkCancel(getShell(),
                    "Delete Property?", "Do you really want to delete the selected properties?")) {
                for (String prop : propertiesToRemove) {
                    connection.getCustomProperties().remove(prop);
                }
                refreshProperties((String)null,null);
            }
        });
        customDriverOptionsTable.addHandler(new DialogKeyHandler(this,keyHandler));
        propertyNameColumn = new ItemImpl();
        propertyNameColumn.setText("Property Name");
        propertyNameColumn.setWidth(250);
        propertyNameColumn.setFormatter(new PropertyNameLabelProvider());
        propertyNameColumn.setEditorFactory(new PropertyNameEditor(this));
        propertyValueColumn = new ItemImpl();
        propertyValueColumn.setText("Property Value");
        propertyValueColumn.setWidth(250);
        propertyValueColumn.setFormatter(new SqlValueLabelProvider(this));
        propertyValueColumn.setEditorFactory(new PropertyValueEditor(this));
        // Replaces the list created in the constructor. This instance is the one handed to
        // replaceItems below, and refreshProperties mutates it in place.
        propertyNames = new ArrayList<>();
        // Fills propertyNames before replaceItems. A null id becomes "", so the trailing blank row
        // starts out selected.
        refreshProperties(null,propertyNameColumn);
        customDriverOptionsTable.replaceItems(propertyNames, Arrays.asList(new ColumnDefinition[]{propertyNameColumn, propertyValueColumn}));
        return options;
    }

    /**
     * Rebuilds the rows from the working copy's custom properties as sorted keys plus one blank
     * row, then selects idToSelect in columnToSelect. Example: {b=2, a=1} gives rows ["a", "b",
     * ""].
     */
    void refreshProperties(final String idToSelect, ColumnDefinition columnToSelect) {
        propertyNames.clear();
        Map<String, String> map = connection.getCustomProperties();
        List<String> sortedKeys = new ArrayList<>(map.keySet());
        Collections.sort(sortedKeys);
        propertyNames.addAll(sortedKeys);
        // trailing empty row for entering a new property
        propertyNames.add("");
        // clearSelection re-reads the rows from the list (refresh only clears the selection).
        customDriverOptionsTable.clearSelection();
        // trimToEmpty turns a null id into "", which matches the blank new-entry row.
        customDriverOptionsTable.setModel(new ColumnSpec(Collections.singletonList(StringUtils.trimToEmpty(idToSelect)), columnToSelect));
    }

    /**
     * Builds the proxy settings page; it is currently not added as a tab.
     */
    private Composite createOptionsPanel(Composite parent) {
        customOptionsPanel = new ProxySettingsComposite(parent);
        return customOptionsPanel;
    }

    /**
     * A null format is logged as a warning and otherwise ignored.
     */
    private void onFormatChanged(SqlFormat format) {
        if(format == null) {
            Logger.warn(new NullPointerException("SqlFormat: should not be null"));
            return;
        }
        // Each registered editor is visible exactly when its binding is in the list this format
        // returns.
        List<FieldBinding> shown = (List<FieldBinding>) format.visit(sqlFormatVisitor);
        propertyControls.forEach((key, value) -> value.setVisible(shown.contains(key)));
        // The int default port is turned into text by string concatenation, and it replaces the
        // port only if the user has not edited it.
        portSetter.setTextIfUnmodified("" + format.getDefaultPort());
        LicenseManager lm = new LicenseManager();
        // The notice is shown only for formats whose license-restricted display name contains this
        // marker text. The disabled-license variant adds a link to re-enable the trial.
        if (format.getDisplayNameWithLicenseRestriction().contains("Studio 3T")) {
            licenseMessage.setVisible(true);
            if (lm.isDisabled()) {
                licenseMessage.setMessage("You can create, edit and test the connection to the server, but you will not be able to use it.\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this SQL server type or <a href=\"enable-trial\">re-enable your free trial</a>.");
            } else {
                licenseMessage.setMessage("You can create, edit and test the connection to the server, but you will not be able to use it.\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this SQL server type.");
            }
            // The href of each link selects the action. enable-trial clears the tamper flag and
            // reloads the license; the window refresh, label refresh, hiding and listener
            // notification happen only when a main window exists. upgrade-ultimate opens the
            // account upgrade URL for account licenses and the general upgrade URL otherwise.
            licenseMessage.onLinkSelected((Consumer<SelectionEvent>) e -> {
                switch (e.text) {
                    case "enable-trial":
                        lm.setTampered(false);
                        AppInfo.reloadLicense();
                        AppWindow ueApp = AppWindow.getInstance();
                        if (ueApp != null) {
                            ueApp.refreshLicenseState();
                            sqlFormatSelector.refreshLabels();
                            licenseMessage.setVisible(false);
                            connectionManager.listeners().fireChanged();
                        }
                        break;
                    case "upgrade-ultimate":
                        Program.launch(((AppInfo.getLicense() instanceof AccountLicense) ? ApplicationLinks.ACCOUNT_UPGRADE : ApplicationLinks.UPGRADE).getUrl());
                        break;
                }
            });
        } else {
            licenseMessage.setVisible(false);
        }


        // Hiding and showing editors changes sizes, so the whole shell is laid out again.
        getShell().layout(true,true);
    }


    /**
     * Folder validity is recomputed only when a folder is selected; otherwise the last folderError
     * value stands. A name that is blank or only whitespace also fails.
     */
    public boolean isValid() {
        Connection2 parent = getSelectedFolder(folderCombo);
        if (parent != null) {
            folderError.set(!parent.isValidFolder());
        }
        return !folderError.get() && !StringUtils.isBlank(nameText.getText());
    }

    private void updateOkButton() {
        Button okButton = getButton(IDialogConstants.OK_ID);
        // The update is skipped when the Save button is disposed.
        if (!SwtUtils.isDisposed(okButton)) {
            okButton.setEnabled(isValid());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initializeValues() {
        nameText.setText(connection.getName());
        selectFolder(folderCombo, connectionManager.findFolder(connection.getFolderId()));
        sqlFormatSelector.setSelection(connection.getSqlFormat());
        // Editors are activated before onFormatChanged so that the format's visibility rules apply
        // to loaded editors.
        propertyControls.values().forEach(LabeledControl::activate);
        sshTunnelPanel.setSshSettings(connection.getSshSettings());
        // if present, configure custom tab
        if (customOptionsPanel != null) {
            customOptionsPanel.setProxy(connection.getProxySettings());
        }

        // Runs after the selection is set, so visibility, the default port and the license notice
        // follow the loaded format.
        onFormatChanged((SqlFormat) sqlFormatSelector.getSelection());

    }

    /**
     * includeAdvanced false updates only the working copy; true also copies the working copy into
     * the original in edit mode.
     */
    final void saveFields(boolean includeAdvanced) {
        connection.setName(nameText.getText());
        connection.setFolderId(getSelectedFolderId(folderCombo));
        SqlFormat format = (SqlFormat) sqlFormatSelector.getSelection();
        // Only editors whose binding the selected format lists get refreshEditor; hidden editors
        // are not flushed.
        List<FieldBinding> shownList = (List<FieldBinding>) format.visit(sqlFormatVisitor);
        propertyControls.entrySet().stream()
                .filter(f-> shownList.contains(f.getKey()))
                .map(Map.Entry::getValue)
                .forEach(LabeledControl::refreshEditor);

        // The panel applies its changes before its settings are read.
        sshTunnelPanel.applyChanges();
        connection.setSshSettings(sshTunnelPanel.getSshSettings());


        // if present, save properties from custom tab
        if (customOptionsPanel != null) {
            customOptionsPanel.validateAddress();
            connection.setProxySettings(customOptionsPanel.getProxy());
        }

        if (originalConnection != null && includeAdvanced) {
            originalConnection.copyFrom(connection, false);
        }
    }

    @Override
    protected void okPressed() {
        try {
            // First pass updates only the working copy, so the duplicate check below sees the new
            // name and folder.
            saveFields(false);
            // The duplicate check reads the new name and folder from the working copy, so the
            // original is updated only after the check passes.
            ConnectionInfoBase connection = getConnection();
            // The id comes from the original in edit mode and from the working copy for a new
            // connection. A rejected name returns early, which leaves the dialog open and the
            // original untouched.
            if (SqlConnectionManager.getInstance().rejectDuplicateName(this.connection.getFolderId(), connection.getId(), this.connection.getName(), this.getShell())) {
                return;
            }
            // Second pass copies the checked values into the original before the dialog closes.
            saveFields(true);
            super.okPressed();
        } catch (Exception e2) {
            // Any failure is reported and the dialog stays open.
            DialogUtils.showError(getShell(), "Save", e2);
        }
    }

    @Override
    protected void cancelPressed() {
        // While a connection test runs, Cancel stops the test and re-enables the buttons instead
        // of closing the dialog.
        if (connectionManager != null && connectionManager.isTestRunning()) {
            connectionManager.cancelTest();
            setButtonsEnabled(true);
        } else {
            super.cancelPressed();
        }

    }

    final void setButtonsEnabled(boolean enabled) {

        // 11 is the Test Connection button id from createButtonsForButtonBar. getButton results
        // that are null, as when there is no manager, are filtered out.
        Stream.of(11, IDialogConstants.CANCEL_ID).
                map(this::getButton).
                filter(Objects::nonNull).
                forEach(b -> b.setEnabled(enabled));
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The test button and spacer exist only with a manager. createButton adds a column per
        // button, so the spacer label needs the extra column added by hand.
        if (connectionManager != null) {
            parent.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

            createButton(parent, 11, "&Test Connection", true)
                    .addSelectionListener(new TestConnectionListener(this));
            new Label(parent, SWT.NONE)
                    .setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

            GridLayout layout = (GridLayout) parent.getLayout();
            layout.numColumns+=1;
            layout.makeColumnsEqualWidth=false;
        }
        createButton(parent, OK, "&Save", true).setToolTipText("CTRL + Enter or Cmd + Enter");
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
    }
    /**
     * Returns the original in edit mode, which is updated only after a successful Save, and the
     * working copy for a new connection.
     */
    public SqlConnectionInfo getConnection() {
        return (originalConnection != null
                ? originalConnection
                : connection);
    }

    /**
     * Sets the folder on the working copy only.
     */
    public void setUuid(final UUID uuid) {
        connection.setFolderId(uuid);
    }

    public void setTags(final List<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }

    @Override
    public List listResources() {
        // Returns the internal list filled by setTags, not a copy.
        return tags;
    }
}
