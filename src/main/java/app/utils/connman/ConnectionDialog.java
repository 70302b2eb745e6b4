/*
 * Implements a modal SWT dialog that edits a single database connection record across tabs for
 * server, authentication, SSL, SSH, proxy, shell, tools, advanced options and, where supported,
 * collection history. Data moves in three stages through plain fields: loadConnection (via
 * applyConnectionState, resolveFolders and readFromConnection) copies a Connection2 into those
 * fields. initializeValues and populateFields then push the fields into the widgets. On Save,
 * storeFieldValues reads the widgets back with validation, and buildConnection assembles a fresh
 * Connection2 from the fields. loadConnection must run before the dialog area is built, because
 * populateFields, createHistoryTab and the SSH tab read the loaded fields. importUri repeats the
 * load and populate path for a parsed connection string.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.mongodb.TagSet;
import com.mongodb.WriteConcern;

import inet.ipaddr.HostName;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.vault.store.ssh.SshVault;
import t3.eldanex.gui.vault.store.ssh.SshVaultProvider;
import t3.history.ui.CollectionHistorySupport;
import t3.sharing.FolderNode;
import app.utils.connman.ConnectionManager.ConnectionStore;
import app.sharing.ResourceNode;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.Feature;
import app.utils.FolderSource;
import app.utils.Platform;
import t3.utils.analytics.Analytics;
import t3.utils.connman.ids.IdGenerator;
import t3.utils.connman.intellishell.IntelliShellPreferencesPanel;
import app.utils.connman.model.ServerDescription;
import t3.utils.connman.ui.MongoToolsContainer;
import t3.utils.connman.version.ConnectionProfile;
import t3.utils.exec.ShellLocator;
import t3.utils.exec.ShellVersion;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import app.utils.gui.ColorUtils;
import app.utils.gui.EnumComboBox;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import app.utils.gui.LabeledTextField;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.policy.AiHelperPolicy;
import t3.utils.preferences.AppPreferences;
import app.utils.proxy.ConnectionProxyParameters;
import app.utils.proxy.CustomProxyParameters;
import app.utils.proxy.DefaultConnectionProxyParameters;
import app.utils.proxy.NoProxyParameters;
import app.utils.proxy.ProxyProtocol;
import t3.utils.ssh.SshPanel;
import t3.utils.ssh.SshTunnelConfig;
import t3.utils.ssh.SshVaultBase;
import t3.utils.tools.ToolSpec;
import t3.utils.tools.ToolVersion;
import t3.utils.widgets.ColorPickerMenu;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Implements FolderSource by handing out the same folderNames list that resolveFolders extends.
 * Many fields are package-private, and each listener object is constructed with the dialog itself
 * (for example new AddMemberListener(this)).
 */
public class ConnectionDialog extends BaseDialog implements FolderSource {

    /**
     * Store used to look up the initial folder, parse imported URIs, and run or cancel the
     * background task that cancelPressed checks for.
     */
    protected final ConnectionStore connectionStore;
    /**
     * When non-empty, createDialogArea queues an importUri of this string on the event loop; null
     * (the two-argument constructor) skips that.
     */
    protected final String initialUri;
    /**
     * The tag to remember where this module is being used
     */
    private final String registeredFrom = "connectionDialog";
    private final char emptyChar = '\0';
    /**
     * Set once in the constructor: a filled circle character on macOS and Windows, an asterisk on
     * other platforms.
     */
    private final char bulletChar;
    /**
     * Read once when the dialog object is built, so a policy change while the dialog is open has
     * no effect on this value.
     */
    private final boolean aiHelperEnabled = AiHelperPolicy.isEnabled();
    /**
     * The three tag lists are the live inputs of the tag viewers made in createTagsPanel.
     * readFromConnection refills only the list matching the loaded cluster kind, and
     * storeFieldValues assigns these same list objects to the matching *TagSets fields.
     */
    private final List replicaSetTags = new ArrayList<>();
    private final List shardedTags = new ArrayList<>();
    private final List dnsSeedlistTags = new ArrayList<>();
    /**
     * Written by isFormValid and shared with SaveLocationCombo, so the combo sees whether the
     * selected folder failed the writable check.
     */
    private final AtomicBoolean folderInvalid = new AtomicBoolean(false);
    /**
     * Looked up when the dialog is constructed; its presence decides whether the SSH tab gets a
     * vault-backed panel or a local one.
     */
    final Optional<SshVault> sshSettingsFor = SshVaultProvider.find();
    /**
     * Folder entries parallel to the folder combo's items. resolveFolders matches path segments
     * against their name and parent id and appends any folder it creates, and getFolders exposes
     * the list.
     */
    private final List folderNames = new ArrayList<>();
    /**
     * Folder records that resolveFolders creates for path segments with no existing match; callers
     * read them through getCreatedConnections.
     */
    private final List<Connection2> createdConnections = new ArrayList<>();
    EnumComboBox connectionTypeSelector;
    /**
     * The four server panels and the four read-preference panels live in two StackLayout
     * composites, and onConnectionTypeChanged swaps the top control of both together.
     */
    Composite serverStack;
    Composite standalonePanel;
    Composite replicaSetPanel;
    Composite shardedPanel;
    Composite dnsSeedlistPanel;
    Composite readPrefStack;
    Composite replicaSetReadPrefPanel;
    Composite shardedReadPrefPanel;
    Composite dnsReadPrefPanel;
    Composite standaloneReadPrefPanel;
    /**
     * Built from the loaded connection. It is passed to authPanel.setSettings and is also
     * reachable by the authentication panel through a supplier, so it is read at call time rather
     * than at panel creation.
     */
    ConnectionInfo connectionInfo;
    AuthenticationPanel authPanel;
    private ControlTabFolder tabFolder;
    private Composite serverTab;
    private Composite ibTab;
    private Composite versionTab;
    private Composite authTab;
    private Composite sslTab;
    private Composite sshTab;
    private Composite proxyTab;
    private Composite advancedTab;
    private Composite pageTab;
    private Text nameText;
    private Combo folderCombo;
    private Button saveButton;
    /**
     * Starts as black; readFromConnection overwrites it with the loaded color, and buildConnection
     * copies it into the result's color settings.
     */
    private Color connectionColor = ColorUtils.rgb(0, 0, 0);
    /**
     * Set only by the color menu callback, so it stays false when the connection is saved with the
     * color it was loaded with.
     */
    private boolean colorChanged = false;
    private ToolBar colorToolBar;
    private String connectionName;
    ListViewer membersViewer;
    private Button addMemberButton;
    private Button removeMemberButton;
    private Button discoverButton;
    private Button editMemberButton;
    private Button retryWritesButton;
    private Button loadBalancedButton;
    private LabeledTextField seedlistText;
    private Text replicaSetNameText;
    private Text dnsReplicaSetNameText;
    private Text srvServiceNameText;
    private EnumComboBox readPrefCombo;
    private EnumComboBox shardedReadPrefCombo;
    private EnumComboBox dnsReadPrefCombo;
    private Button readOnlyLockButton;
    private Text serverText;
    private Text portText;
    ListViewer hostsViewer;
    private Button addHostButton;
    private Button removeHostButton;
    private Button editHostButton;
    /**
     * Derived in storeFieldValues from the cluster kind: SRV for a DNS seedlist, STANDARD for
     * every other kind.
     */
    private ConnectionScheme dnsMode;
    private ClusterKind connectionType;
    private ServerDescription primaryServer;
    /**
     * Sorted lists of ServerDescription. readFromConnection replaces them with sorted copies,
     * setMembersFrom refills the members list in place, and the two list viewers use them as
     * input.
     */
    List members = new ArrayList<>();
    List hosts = new ArrayList<>();
    private String dnsSeedlistHost = "";
    private String replicaSetName = "";
    private String dnsReplicaSetName = "";
    private String srvServiceName = "";
    private ReadPreferenceMode readPreference = ReadPreferenceMode.DEFAULT;
    /**
     * The three *TagSets fields start as empty lists and only take the live tag lists once
     * storeFieldValues runs; buildConnection copies one of them depending on the cluster kind.
     */
    private List replicaSetTagSets = Collections.emptyList();
    private ReadPreferenceMode shardedReadPreference = ReadPreferenceMode.DEFAULT;
    private List shardedTagSets = Collections.emptyList();
    private ReadPreferenceMode dnsReadPreference = ReadPreferenceMode.DEFAULT;
    private List dnsTagSets = Collections.emptyList();
    private boolean readOnlyLock = false;
    private UUID folderId;
    private UUID connectionId;
    SshPanel sshPanel;
    private String selectedTemplate;
    private SshTunnelConfig sshSettings;
    SslOptionsPanel sslPanel;
    private ConnectionProfile sslSettings;
    private Text maxIdleTimeText;
    private Text maxPoolSizeText;
    private Text serverSelectionTimeoutText;
    private Text socketTimeoutText;
    private Text connectTimeoutText;
    private Text applicationNameText;
    /**
     * Numeric advanced options parsed from the text fields in storeFieldValues; every one except
     * serverSelectionTimeout is rejected when negative.
     */
    private int maxIdleTime;
    private int maxPoolSize;
    private int serverSelectionTimeout;
    private int socketTimeout;
    private int connectTimeout;
    private String applicationName;
    private boolean retryWrites = false;
    private boolean loadBalanced = false;
    private Button useGlobalPageSizeButton;
    private Button customPageSizeButton;
    Text pageSizeText;
    private boolean useGlobalPageSize;
    private int pageSize;
    private Button testConnectionButton;
    private Button systemProxyButton;
    private Button customProxyButton;
    private Combo protocolCombo;
    private Text proxyHostText;
    private Text proxyPortText;
    private Button directProxyButton;
    private Label proxyInfoLabel;
    Label proxyNoteLabel;
    Color proxyNoteColor;
    private ConnectionProxyParameters proxySettings;
    /**
     * Optional extra check run by okPressed after field validation; a false result keeps the
     * dialog open. It stays null unless setOkValidator is called.
     */
    private Supplier okValidator = null;
    Button useGlobalShellSettingsButton;
    private boolean useGlobalShellSettings;
    IntelliShellPreferencesPanel shellPanel;
    private ShellVersion shellVersion;
    private ShellLocator shellLocator;
    private boolean customShellPathEnabled;
    private String customShellPath;
    private Boolean shellOptionOverride;
    private boolean shellOptionEnabled;
    Button useGlobalToolSettingsButton;
    private boolean useGlobalToolSettings;
    MongoToolsContainer versionPanel;
    private ToolVersion toolVersion;
    private ToolSpec toolSpec;
    private ToolSpec alternateToolSpec;
    /**
     * Copied from the source on load, then set to null by every successful storeFieldValues.
     */
    private Instant lastModified;
    private CommandId hotkeySettings;
    CollectionHistoryOptions collectionHistory;
    private String connectionKey;
    /**
     * Empty until createHistoryTab fills them, so code that reads the history radio buttons works
     * unchanged when the history tab was never created.
     */
    private Optional<Button> useGlobalHistoryButton = Optional.empty();
    private Optional<Button> alwaysHistoryButton = Optional.empty();
    private Optional<Button> neverHistoryButton = Optional.empty();
    /**
     * When set, updateHistoryOptions asks CollectionHistorySupport about availability for this
     * specific id together with a freshly built connection.
     */
    private UUID originalId;
    private Composite historyTab;
    Button recordDeleteButton;
    Button recordUpdateButton;
    Composite historyOptionsPanel;
    /**
     * Defaults to ACKNOWLEDGED until readFromConnection replaces it; storeFieldValues rebuilds it
     * from the W combo, the wtimeout text and the journal combo.
     */
    private WriteConcern writeConcern = WriteConcern.ACKNOWLEDGED;
    private Combo writeConcernWCombo;
    private Combo journalCombo;
    private Text wTimeoutText;
    /**
     * Maps each W combo label to its WriteConcern. The map is a LinkedHashMap, so the insertion
     * order in populateWriteConcernPresets is also the combo's item order.
     */
    private Map writeConcernPresets;

    /**
     * Delegates with a null initial URI, so no automatic import is scheduled.
     */
    public ConnectionDialog(Shell parentShell, ConnectionStore document) {
        this(parentShell, document, null);
    }

    /**
     * Blocks in open() and is application-modal and resizable.
     */
    public ConnectionDialog(Shell parentShell, ConnectionStore document, String initialUri) {
        super(parentShell);
        this.setBlockOnOpen(true);
        this.setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.RESIZE);
        this.connectionStore = document;
        this.initialUri = initialUri;
        bulletChar = Platform.isMac() || Platform.isWindows() ? '\u25CF' : '*';
    }

    /**
     * Stored for updateHistoryOptions, which then checks history availability against this id.
     */
    public void setOriginalId(UUID originalId) {
        this.originalId = originalId;
    }

    /**
     * Logs the connection description and copies the connection into the dialog fields; the
     * options' path drives folder lookup or creation in resolveFolders.
     */
    protected void loadConnection(Connection2 initialConnection, ConnectionGroup uriOptions) throws IllegalArgumentException {
        Logger.debug("ConnectionDialog opens: " + initialConnection.describe());
        applyConnectionState(initialConnection, uriOptions);
    }

    /**
     * Read by the SSH tab builder to pick a vault template, and overwritten by okPressed with the
     * selected credential's name, or "" when none is selected.
     */
    public String getSelectedTemplate() {
        return selectedTemplate;
    }

    public void setSelectedTemplate(String templateName) {
        selectedTemplate = templateName;
    }

    /**
     * Overwrites the password and SSL passphrase (if any) in memory. The method
     * should be called always when dialog is no longer being used.
     */
    public void clearSecrets() {
        // Fills the arrays returned by the two panels with spaces, so both panels must already
        // exist, which means the dialog area has been created. cancelPressed calls this before
        // closing.
        Arrays.fill(authPanel.getPasswordChars(), ' ');
        Arrays.fill(sslPanel.getPassphrase(), ' ');
    }

    /**
     * Builds a new Connection2 only from the dialog fields, never from the widgets, so it reflects
     * the last loadConnection or successful storeFieldValues. updateHistoryOptions also calls it
     * before any save, and then it reflects the loaded values.
     */
    public Connection2 buildConnection() {
        Connection2 result = new Connection2();
        result.setParentId(folderId);
        result.setName(connectionName);
        result.setScheme(dnsMode);
        result.setClusterKind(connectionType);
        // Only the tag list for the active cluster kind is copied; a standalone connection gets no
        // tag sets from this switch.
        switch (connectionType) {
            case REPLICA_SET:
                result.setTagSets(replicaSetTagSets);
                break;
            case SHARDED_CLUSTER:
                result.setTagSets(shardedTagSets);
                break;
            case DNS_SEEDLIST:
                result.setTagSets(dnsTagSets);
                break;
            default:
                break;
        }
        result.setPrimaryServer(primaryServer);
        result.setMembers(members);
        result.setShardedHosts(hosts);
        result.setDnsSeedlistHost(dnsSeedlistHost);
        result.setReplicaSetName(replicaSetName);
        result.setDnsReplicaSetName(dnsReplicaSetName);
        result.setSrvServiceName(srvServiceName);
        result.setReadPreference(readPreference);
        result.setShardedReadPreference(shardedReadPreference);
        result.setDnsReadPreference(dnsReadPreference);
        result.setReadOnlyLock(readOnlyLock);
        result.setRetryWrites(retryWrites);
        result.setLoadBalanced(loadBalanced);

        // Authentication values are applied by the panel itself rather than copied from dialog
        // fields.
        authPanel.applyTo(result);

        result.setSshTunnelConfig(sshSettings);
        result.setSslEnabled(sslPanel.isSslEnabled());
        result.setSslMode(sslPanel.getSslMode());
        result.setClientCertificatePath(sslPanel.getClientCertificatePath());
        result.setAllowInvalidHostnames(sslPanel.isAllowInvalidHostnames());
        result.setCaFilePath(sslPanel.getCaFilePath());
        result.setSslProtocol(sslPanel.getSslProtocol());

        // True when any of the four secrets is non-empty. For example, an empty database password
        // with an SSH private-key passphrase set still gives true, and that one flag is passed to
        // both setPassword and setSslPassphrase.
        boolean secretPresent = authPanel.getPasswordChars().length > 0 || sshSettings.getPassword().hasContent()
                || sshSettings.getPrivateKeyPassword().hasContent() || sslPanel.getPassphrase().length > 0;
        result.setPassword(authPanel.getPasswordChars(), secretPresent, false);
        result.setSslPassphrase(sslPanel.getPassphrase(), secretPresent, false);
        result.setHasSecrets(secretPresent);
        result.setLastModified(lastModified);

        result.setProxyParameters(proxySettings);
        result.setUseGlobalShellSettings(useGlobalShellSettings);
        result.setShellLocator(shellLocator);
        result.setShellVersion(shellVersion);
        result.setCustomShellPathEnabled(customShellPathEnabled);
        result.setCustomShellPath(customShellPath);
        result.setShellOptionOverride(shellOptionOverride);
        result.setShellOptionEnabled(shellOptionEnabled);

        result.setUseGlobalToolSettings(useGlobalToolSettings);
        result.setToolVersion(toolVersion);
        result.setToolSpec(toolSpec);
        result.setAlternateToolSpec(alternateToolSpec);
        result.setMaxIdleTime(maxIdleTime);
        result.setMaxPoolSize(maxPoolSize);
        result.setServerSelectionTimeout(serverSelectionTimeout);
        result.setSocketTimeout(socketTimeout);
        result.setConnectTimeout(connectTimeout);
        result.setApplicationName(applicationName);
        result.setWriteConcern(writeConcern);
        result.setUseGlobalPageSize(useGlobalPageSize);
        result.setPageSize(pageSize);
        result.setLastModified(lastModified);

        result.setHotkeySettings(hotkeySettings);
        // The color goes into the result's own color-settings object instead of through a setter
        // on the connection.
        result.getColorSettings().setColor(connectionColor);
        result.setCollectionHistoryOptions(collectionHistory);
        result.setConnectionKey(connectionKey);
        Logger.debug("ConnectionDialog returns: " + result.describe());

        return result;
    }

    /**
     * Uses ConnectionGroup.defaults() as options, so resolveFolders changes folders only if that
     * default group carries a non-empty path.
     */
    protected void loadConnection(Connection2 connection) throws IllegalArgumentException {
        loadConnection(connection, ConnectionGroup.defaults());
    }

    /**
     * Returns the live list, so the caller sees every folder resolveFolders has created so far.
     */
    public List getCreatedConnections() {
        return createdConnections;
    }

    /**
     * Replaces the contents but keeps the same list object, so getFolders and resolveFolders keep
     * working on the list the caller supplied.
     */
    public void setFolderNames(List names) {
        folderNames.clear();
        folderNames.addAll(names);
    }

    /**
     * Pushes every dialog field into its widget, so all widgets must exist and loadConnection must
     * have run. It is called by initializeValues and again by importUri after a URI is applied.
     */
    private void populateFields() {
        nameText.setText(connectionName);
        connectionTypeSelector.setSelectedValue(connectionType);
        // Called directly with the selector's value, so the server and read-preference stacks show
        // the panels for the loaded kind.
        onConnectionTypeChanged((ClusterKind) connectionTypeSelector.getSelectedValue());
        serverText.setText(StringUtils.trimToEmpty(primaryServer.getHost()));
        String port = Integer.toString(primaryServer.getPort());
        portText.setText(port);
        membersViewer.setInput(members);
        membersViewer.refresh(true);
        hostsViewer.setInput(hosts);
        hostsViewer.refresh(true);
        // An empty seedlist host leaves the seedlist field untouched.
        if (!Strings.isNullOrEmpty(dnsSeedlistHost)) {
            seedlistText.setText(dnsSeedlistHost);
        }
        replicaSetNameText.setText(replicaSetName);
        dnsReplicaSetNameText.setText(dnsReplicaSetName);
        srvServiceNameText.setText(srvServiceName);

        readPrefCombo.setSelectedValue(readPreference);
        // Each read-preference combo fires its selection change after being set, so its value
        // listeners run for the loaded mode, including the tag-panel visibility listener from
        // createTagsPanel.
        readPrefCombo.fireSelectionChanged();
        shardedReadPrefCombo.setSelectedValue(shardedReadPreference);
        shardedReadPrefCombo.fireSelectionChanged();
        dnsReadPrefCombo.setSelectedValue(dnsReadPreference);
        dnsReadPrefCombo.fireSelectionChanged();
        // The button exists only when the read-only-lock feature is on.
        if(readOnlyLockButton != null)
            readOnlyLockButton.setSelection(readOnlyLock);

        retryWritesButton.setSelection(retryWrites);
        loadBalancedButton.setSelection(loadBalanced);

        authPanel.setSettings(connectionInfo);
        sslPanel.load(sslSettings);
        sshPanel.load(sshSettings);
        if (sshPanel instanceof SshVaultBase) {
            ((SshVaultBase) sshPanel).refreshSelection();
        }

        // Maps the stored protocol to the combo item with the same text; any other protocol clears
        // the combo selection.
        switch (proxySettings.getProtocol()) {
            case HTTP:
                protocolCombo.select(protocolCombo.indexOf("HTTP"));
                break;
            case SOCKS:
                protocolCombo.select(protocolCombo.indexOf("SOCKS"));
                break;
            default:
                protocolCombo.clearSelection();
                break;
        }
        proxyHostText.setText(proxySettings.getHost());
        // A port of zero or less is shown as an empty field rather than as a number.
        proxyPortText.setText((proxySettings.getPort() > 0) ? Integer.toString(proxySettings.getPort()) : "");

        // Exactly one radio button is selected from the settings' runtime type; any type other
        // than NoProxyParameters or CustomProxyParameters, such as
        // DefaultConnectionProxyParameters, selects the application-default option.
        if (proxySettings instanceof NoProxyParameters) {
            directProxyButton.setSelection(true);
            customProxyButton.setSelection(false);
            systemProxyButton.setSelection(false);
        }else if (proxySettings instanceof CustomProxyParameters) {
            customProxyButton.setSelection(true);
            systemProxyButton.setSelection(false);
            directProxyButton.setSelection(false);
        } else {
            systemProxyButton.setSelection(true);
            customProxyButton.setSelection(false);
            directProxyButton.setSelection(false);
        }
        // Enables or disables the custom proxy inputs to match the radio state just set.
        updateProxyControls();

        useGlobalShellSettingsButton.setSelection(useGlobalShellSettings);
        shellPanel.setEnabled(!useGlobalShellSettings);
        shellPanel.setSelectedShell(shellLocator);
        shellPanel.setMongorcEnabled(customShellPathEnabled);
        shellPanel.setMongorcPath(customShellPath);
        shellPanel.setAutoExecute(shellOptionOverride);
        shellPanel.setQueryAssistEnabled(shellOptionEnabled);

        useGlobalToolSettingsButton.setSelection(useGlobalToolSettings);
        versionPanel.setEnabled(!useGlobalToolSettings);
        // With global tool settings the panel shows the application's default version, but the
        // toolVersion field keeps its loaded value until storeFieldValues reads the panel back.
        if (useGlobalToolSettings) {
            versionPanel.onDefaultChanged(AppPreferences.getInstance().getDefaultToolVersion());
        } else {
            versionPanel.onDefaultChanged(toolVersion);
        }
        versionPanel.setDumpSelection(toolSpec);
        versionPanel.setRestoreSelection(alternateToolSpec);
        maxIdleTimeText.setText(Integer.toString(maxIdleTime));
        maxPoolSizeText.setText(Integer.toString(maxPoolSize));
        serverSelectionTimeoutText.setText(Integer.toString(serverSelectionTimeout));
        socketTimeoutText.setText(Integer.toString(socketTimeout));
        connectTimeoutText.setText(Integer.toString(connectTimeout));
        applicationNameText.setText(applicationName);
        // Parts not set in the write concern reset their widget to its unset entry. Journal is
        // matched by its text "true" or "false" against the combo items.
        if (writeConcern.getWObject() != null)
            writeConcernWCombo.setText(writeConcern.getWObject().toString());
        else
            writeConcernWCombo.select(0);
        // The timeout is read in milliseconds and shown as an int; without one the field is
        // cleared.
        if (writeConcern.getWTimeout(TimeUnit.MILLISECONDS) != null)
            wTimeoutText.setText(Integer.toString(writeConcern.getWTimeout(TimeUnit.MILLISECONDS).intValue()));
        else
            wTimeoutText.setText("");
        if (writeConcern.getJournal() != null)
            journalCombo.select(journalCombo.indexOf(writeConcern.getJournal().toString()));
        else
            journalCombo.select(0);

        // Only one of the two radio buttons is set here; the other keeps its current state.
        if (useGlobalPageSize) {
            useGlobalPageSizeButton.setSelection(true);
        } else {
            customPageSizeButton.setSelection(true);
        }
        pageSizeText.setEnabled(!useGlobalPageSize);
        // A stored page size of -1 shows the global default instead. For example, with pageSize -1
        // and a global default of 50, the field reads "50".
        pageSizeText.setText(Integer.toString(pageSize != -1 ? pageSize : AppPreferences.getInstance().getDefaultPageSize()));

        // The else-if chain selects at most one history button, and nothing happens when the
        // history tab was never created.
        if (collectionHistory.isUseGlobalDefault())
            useGlobalHistoryButton.ifPresent(button -> button.setSelection(true));
        else if (collectionHistory.isAlwaysEnabled())
            alwaysHistoryButton.ifPresent(button -> button.setSelection(true));
        else if (collectionHistory.isNeverEnabled())
            neverHistoryButton.ifPresent(button -> button.setSelection(true));
    }

    /**
     * Stores the color even when the toolbar does not exist yet, as when readFromConnection runs
     * during loadConnection, or has been disposed.
     */
    public void setColorConnection(final Color connectionColor) {
        this.connectionColor = connectionColor;
        if(!SwtUtils.isNullOrDisposed(colorToolBar))
            colorToolBar.setBackground(connectionColor);
    }

    /**
     * Folders are resolved first because resolveFolders may change the source's parent id, and
     * readFromConnection then copies that id into folderId.
     */
    private void applyConnectionState(Connection2 source, ConnectionGroup options) {
        resolveFolders(options.getPath(), source);
        readFromConnection(source);
    }

    // Finds or creates the folders of the given path below "Local resources" and puts the connection into the last one
    private void resolveFolders(final List folderPath, Connection2 source) {
        // Walks the path one level at a time. parentId holds the id of the folder matched or
        // created at the previous level, and starts at null, so "Local resources" is matched only
        // among folders without a parent.
        int folderIndex;
        UUID parentId;
        if (folderPath == null || folderPath.isEmpty()) {
            return;
        }
        // Copies the path so the caller's list is not changed when "Local resources" is inserted
        // at the front.
        final List<String> folders = new ArrayList<>(folderPath);
        folders.add(0, "Local resources");

        boolean exists = false;
        parentId = null;
        folderIndex = -1;

        for(final String folder : folders) {
            exists = false;
            // A segment matches a known folder only when both the name and the parent id are
            // equal, so equal names under different parents stay distinct.
            for (int j = 0; j < folderNames.size(); j++) {
                final FolderNode current = (FolderNode) folderNames.get(j);
                final UUID currentParentId = current.getParentId();
                final UUID currentId = current.getId();
                if (current.getName().equals(folder) && Objects.equals(parentId, currentParentId)) {
                    exists = true;
                    folderIndex = j;
                    parentId = currentId;
                    source.setParentId(currentId);
                    break;
                }
            }
            // Once a level is created, deeper levels cannot match anything, since no known folder
            // has the new id as parent, so every later segment is created as well. A created top
            // level gets IdGenerator.rootId() as parent instead of null.
            if (!exists) {
                final Connection2 newFolder = new Connection2();
                newFolder.setFolder(true);
                newFolder.setName(folder);
                newFolder.setParentId(parentId == null ? IdGenerator.rootId() : parentId);
                createdConnections.add(newFolder);
                parentId = newFolder.getId();
                source.setParentId(newFolder.getId());
            }
        }

        // The exists flag describes only the last path segment. For example, for the path [A, B]
        // with "Local resources" and A present but B absent, the method takes the else branch.
        if (exists) {
            if(folderCombo != null) {
                // When the combo holds more items than folderNames, indexes are shifted by one.
                // For example, with 6 combo items, 5 folders and a match at index 2, item 3 is
                // selected.
                folderIndex = folderCombo.getItemCount() > folderNames.size() ? folderIndex + 1 : folderIndex;
                folderCombo.select(folderIndex);
                // Selection events are sent by hand so the save-button and history listeners react
                // to the programmatic selection.
                folderCombo.notifyListeners(SWT.Selection, null);
            }
        } else {
            if (folderCombo != null) {
                // The new entry is labelled with the whole path, for example "Local resources / A
                // / B", and only the deepest created folder is appended to folderNames to keep it
                // parallel to the combo.
                folderCombo.add(String.join(" / ", folders));
                folderCombo.select(folderCombo.getItems().length - 1);
                folderNames.add(createdConnections.get(createdConnections.size()-1));
                folderCombo.notifyListeners(SWT.Selection, null);
            } else {
                // Without a combo, every created folder is appended, so a later combo built from
                // getFolders can list them.
                folderNames.addAll(createdConnections);
            }
        }
    }

    /**
     * Copies the source into the dialog fields. Member and host lists are rebuilt with the
     * ServerDescription copy constructor and then sorted, so dialog edits to them never change the
     * source's lists.
     */
    private void readFromConnection(Connection2 source) {
        folderId = source.getParentId();
        connectionName = source.getName();
        connectionId = source.getId();
        connectionType = source.getClusterKind();
        dnsMode = source.getScheme();
        primaryServer = source.getPrimaryServer();

        members = (List) source.getMembers().stream()
                .map(ServerDescription::new)
                .collect(Collectors.toList());
        Collections.sort(members);
        hosts = (List) source.getShardedHosts().stream()
                .map(ServerDescription::new)
                .collect(Collectors.toList());
        Collections.sort(hosts);
        dnsSeedlistHost = source.getDnsSeedlistHost();
        replicaSetName = source.getReplicaSetName();
        dnsReplicaSetName = source.getDnsReplicaSetName();
        srvServiceName = source.getSrvServiceName();
        readPreference = source.getReadPreference();
        shardedReadPreference = source.getShardedReadPreference();
        dnsReadPreference = source.getDnsReadPreference();
        readOnlyLock = source.isReadOnlyLock();

        // Only the tag list for the loaded cluster kind is cleared and refilled; the other two
        // lists keep whatever they already held.
        switch (connectionType) {
            case REPLICA_SET:
                replicaSetTags.clear();
                replicaSetTags.addAll(source.getTagSets());
                break;
            case SHARDED_CLUSTER:
                shardedTags.clear();
                shardedTags.addAll(source.getTagSets());
                break;
            case DNS_SEEDLIST:
                dnsSeedlistTags.clear();
                dnsSeedlistTags.addAll(source.getTagSets());
                break;
            default:
                break;
        }

        connectionInfo = new ConnectionInfo(source);
        sshSettings = new SshTunnelConfig(source.getSshConfig());
        sslSettings = new ConnectionProfile(source);
        proxySettings = source.getProxyParameters();
        useGlobalShellSettings = source.isUseGlobalShellSettings();
        shellVersion = source.getShellVersion();
        shellLocator = source.getShellLocator();
        customShellPath = source.getCustomShellPath();
        // A custom shell path counts as enabled only when the flag is set and the path is
        // non-empty.
        customShellPathEnabled = source.isCustomShellPathEnabled() && !Strings.isNullOrEmpty(customShellPath);
        shellOptionOverride = source.getShellOptionOverride();
        shellOptionEnabled = source.isShellOptionEnabled();

        useGlobalToolSettings = source.isUseGlobalToolSettings();
        toolVersion = source.getToolVersion();
        toolSpec = source.getToolSpec();
        alternateToolSpec = source.getAlternateToolSpec();
        maxIdleTime = source.getMaxIdleTime();
        maxPoolSize = source.getMaxPoolSize();
        serverSelectionTimeout = source.getServerSelectionTimeout();
        socketTimeout = source.getSocketTimeout();
        connectTimeout = source.getConnectTimeout();
        applicationName = source.getApplicationName();
        retryWrites = source.isRetryWrites();
        loadBalanced = source.isLoadBalanced();
        writeConcern = source.getWriteConcern();
        useGlobalPageSize = source.isUseGlobalPageSize();
        pageSize = source.getPageSize();
        lastModified = source.getLastModified();

        connectionKey = source.getConnectionKey();
        hotkeySettings = source.getHotkeySettings();
        setColorConnection(source.getColorSettings().getColor());
        CollectionHistoryOptions tempHistoryOptions = source.getCollectionHistoryOptions();
        // A fresh options object is built from the source's mode and record flags, so edits in the
        // history tab do not touch the source's object; updateHistoryOptions later rebuilds from
        // this object's initial values.
        collectionHistory = new CollectionHistoryOptions(tempHistoryOptions.mode, tempHistoryOptions.isRecordDeletion(), tempHistoryOptions.isRecordUpdate());
    }

    /**
     * Reads every widget back into the fields and throws an Exception whose message okPressed
     * shows. Fields assigned before the failing check keep their new values, for example
     * connectionName and connectionType are already updated when the port turns out to be invalid.
     */
    protected void storeFieldValues() throws Exception {
        connectionName = nameText.getText().strip();
        connectionType = (ClusterKind) connectionTypeSelector.getSelectedValue();
        switch (connectionType) {
            case DNS_SEEDLIST:
                dnsMode = ConnectionScheme.SRV;
                break;
            default:
                dnsMode = ConnectionScheme.STANDARD;
                break;
        }

        // The checks depend on the selected kind: standalone needs a parsable host and port, a DNS
        // seedlist needs a non-blank host, and replica sets and sharded clusters need at least one
        // member or host.
        if (ClusterKind.STANDALONE.equals(connectionType)) {
            final HostName host = ServerDescription.parseHostName(serverText.getText());
            final Integer port = ServerDescription.parsePort(portText.getText());

            if (host == null) {
                throw new Exception("Invalid server definition");
            }

            if (port == null) {
                // parsePort returns null for text it rejects, and the message quotes the raw text,
                // for example "Invalid port number: 'abc'".
                throw new Exception(String.format("Invalid port number: '%s'. Please enter a number in valid port range [0-65535]", portText.getText()));
            }

            primaryServer = new ServerDescription(host.getHost(), port.intValue());
        } else if (ClusterKind.DNS_SEEDLIST.equals(connectionType)) {
            dnsSeedlistHost = seedlistText.getValue().orElse("").strip();
            if (dnsSeedlistHost.isEmpty()) {
                throw new Exception("Invalid DNS Seedlist server definition");
            }
        } else if (ClusterKind.REPLICA_SET.equals(connectionType)) {
            if (members.isEmpty()) {
                throw new Exception("No replica set members defined");
            }
        } else if (ClusterKind.SHARDED_CLUSTER.equals(connectionType)) {
            if (hosts.isEmpty()) {
                throw new Exception("No sharded clusters defined");
            }
        }

        // The folder id comes from the combo on every save, whatever folder the connection was
        // loaded with.
        folderId = getSelectedFolderId(folderCombo);

        replicaSetName = replicaSetNameText.getText().strip();
        dnsReplicaSetName = dnsReplicaSetNameText.getText().strip();
        srvServiceName = srvServiceNameText.getText().strip();
        readPreference = (ReadPreferenceMode) readPrefCombo.getSelectedValue();
        // Assigns the live tag lists themselves, so the tag viewers and the connection later built
        // from these fields share the same list objects.
        replicaSetTagSets = replicaSetTags;
        shardedReadPreference = (ReadPreferenceMode) shardedReadPrefCombo.getSelectedValue();
        shardedTagSets = shardedTags;
        dnsReadPreference = (ReadPreferenceMode) dnsReadPrefCombo.getSelectedValue();
        dnsTagSets = dnsSeedlistTags;

        if(readOnlyLockButton != null) {
            readOnlyLock = readOnlyLockButton.getSelection();
        }

        retryWrites = retryWritesButton.getSelection();
        loadBalanced = loadBalancedButton.getSelection();

        // Cleared on every save, so buildConnection hands out a null last-modified time.
        lastModified = null;

        // The authentication, SSL and SSH panels keep their own state, and commit is how their
        // widget values reach that state before buildConnection reads them.
        authPanel.saveToSettings();
        sslPanel.commit();
        sshPanel.commit();

        // If no proxy radio button is selected, proxySettings keeps its loaded value.
        if (systemProxyButton.getSelection())
            proxySettings = new DefaultConnectionProxyParameters();
        else if (customProxyButton.getSelection()) {
            ProxyProtocol protocol;
            // A custom proxy requires one of the two protocol items; empty combo text throws "No
            // protocol selected".
            switch (protocolCombo.getText()) {
                case "HTTP":
                    protocol = ProxyProtocol.HTTP;
                    break;
                case "SOCKS":
                    protocol = ProxyProtocol.SOCKS;
                    break;
                default:
                    throw new Exception("No protocol selected");
            }
            String host = proxyHostText.getText().strip();
            int port;
            try {
                // The port must be 1 to 65535. "0", "70000" and "abc" all end up as
                // NumberFormatException and are reported as "Invalid port number". The host text
                // is not validated.
                port = Integer.valueOf(proxyPortText.getText().strip());
                if (port <= 0 || port > 65_535)
                    throw new NumberFormatException();
            } catch (NumberFormatException e) {
                throw new Exception("Invalid port number");
            }

            proxySettings = new CustomProxyParameters(protocol, host, port);
        } else if (directProxyButton.getSelection())
            proxySettings = new NoProxyParameters();

        useGlobalShellSettings = useGlobalShellSettingsButton.getSelection();
        shellVersion = shellPanel.getSelectedVersionVariant();
        shellLocator = shellPanel.getSelectedShell();
        customShellPathEnabled = shellPanel.isMongorcConfigured();
        customShellPath = shellPanel.getMongorcPath();
        shellOptionOverride = shellPanel.getAutoExecute();
        shellOptionEnabled = shellPanel.isQueryAssistEnabled();

        useGlobalToolSettings = useGlobalToolSettingsButton.getSelection();
        toolVersion = versionPanel.getDefaultSelection();
        toolSpec = versionPanel.getDumpSelection();
        alternateToolSpec = versionPanel.getRestoreSelection();

        // Each field is stripped and parsed as an int. Negative values are turned into the same
        // NumberFormatException path, so "-5" and "x" both report the field's message with the
        // cause attached.
        try {
            maxIdleTime = Integer.parseInt(maxIdleTimeText.getText().strip());
            if (maxIdleTime < 0)
                throw new NumberFormatException("Cannot be negative");
        } catch (NumberFormatException e) {
            throw new Exception("Invalid Max connection idle time", e);
        }
        try {
            maxPoolSize = Integer.parseInt(maxPoolSizeText.getText().strip());
            if (maxPoolSize < 0)
                throw new NumberFormatException("Cannot be negative");
        } catch (NumberFormatException e) {
            throw new Exception("Invalid Max connection pool size", e);
        }
        // Unlike the other numeric fields, a negative server selection timeout is accepted, which
        // matches the tooltip saying a negative value waits indefinitely.
        try {
            serverSelectionTimeout = Integer.parseInt(serverSelectionTimeoutText.getText().strip());
        } catch (NumberFormatException e) {
            throw new Exception("Invalid server selection timeout", e);
        }
        try {
            socketTimeout = Integer.parseInt(socketTimeoutText.getText().strip());
            if (socketTimeout < 0)
                throw new NumberFormatException("Cannot be negative");
        } catch (NumberFormatException e) {
            throw new Exception("Invalid socket timeout", e);
        }
        try {
            connectTimeout = Integer.parseInt(connectTimeoutText.getText().strip());
            if (connectTimeout < 0)
                throw new NumberFormatException("Cannot be negative");
        } catch (NumberFormatException e) {
            throw new Exception("Invalid connect timeout", e);
        }
        // The application name is stored as typed, without stripping whitespace.
        applicationName = applicationNameText.getText();

        // Preset labels win first. Other text that parses as an int becomes a numeric w, so "5"
        // gives w=5, and anything else, such as a tag name, becomes a string w.
        if (writeConcernPresets.containsKey(writeConcernWCombo.getText())) {
            writeConcern = (WriteConcern) writeConcernPresets.get(writeConcernWCombo.getText());
        } else {
            String w = writeConcernWCombo.getText();
            try {
                int wNumber = Integer.parseInt(w);
                writeConcern = new WriteConcern(wNumber);
            } catch (NumberFormatException e) {
                writeConcern = new WriteConcern(w);
            }
        }
        // An empty timeout leaves the write concern as chosen above; otherwise the value is
        // layered on with withWTimeout. For example, "2000" becomes a 2000 ms wtimeout.
        try {
            if (!Strings.isNullOrEmpty(wTimeoutText.getText())) {
                int wTimeout = Integer.parseInt(wTimeoutText.getText().strip());
                if (wTimeout < 0) {
                    throw new NumberFormatException("Cannot be negative");
                }
                writeConcern = writeConcern.withWTimeout(wTimeout, TimeUnit.MILLISECONDS);
            }
        } catch (NumberFormatException e) {
            throw new Exception("Invalid wTimeoutMS. wTimeoutMS must be an Integer.", e);
        }
        // Index 0 is the "select" item and means no journal setting; the other two items parse to
        // true or false.
        if (journalCombo.getSelectionIndex() != 0) {
            boolean journal = Boolean.valueOf(journalCombo.getText());
            writeConcern = writeConcern.withJournal(journal);
        }

        useGlobalPageSize = useGlobalPageSizeButton.getSelection();
        // The page size is parsed only for the custom option and must be positive. With the global
        // option the previous value, possibly -1, is kept.
        if (!useGlobalPageSize) {
            try {
                pageSize = Integer.parseInt(pageSizeText.getText());
                if (pageSize <= 0)
                    throw new NumberFormatException("Cannot be negative or zero");
            } catch (NumberFormatException e) {
                throw new Exception("Invalid initial page size", e);
            }
        }

        // The three history buttons are checked in order; with no history tab all three yield
        // false and the options stay as loaded. The analytics event is logged only when
        // setAlwaysEnabled returns false.
        if (useGlobalHistoryButton.map(Button::getSelection).orElse(false)) {
            collectionHistory.setUseGlobalDefault();
        } else if (alwaysHistoryButton.map(Button::getSelection).orElse(false)) {
            if (!collectionHistory.setAlwaysEnabled()) {
                Analytics.INSTANCE.logCollectionHistoryEnabledForSpecificConnection();
            }
        } else if (neverHistoryButton.map(Button::getSelection).orElse(false)) {
            collectionHistory.setNeverEnabled();
        }
    }

    /**
     * Runs on every folder-combo selection. A selected folder without a root, or with a local
     * root, forces history to Never and clears both record checkboxes. Otherwise the options
     * loaded with the connection are restored.
     */
    private void updateHistoryOptions() {
        FolderNode selectedFolder = getSelectedFolder(folderCombo);
        boolean historyUnavailable = selectedFolder.getRoot() == null || selectedFolder.getRoot().isLocal();

        // The tab is shown only when history is possible for the folder and
        // CollectionHistorySupport agrees, checked per connection when originalId is set and
        // globally otherwise.
        boolean showHistoryTab = !historyUnavailable &&
                (originalId != null ? CollectionHistorySupport.isAvailableFor(buildConnection(), originalId) : CollectionHistorySupport.isAvailable());

        if(!SwtUtils.isNullOrDisposed(historyTab)) {
            if(collectionHistory != null) {
                if (historyUnavailable) {
                    collectionHistory.setNeverEnabled();
                    neverHistoryButton.ifPresent(button -> button.setSelection(true));
                    useGlobalHistoryButton.ifPresent(button -> button.setSelection(false));
                    alwaysHistoryButton.ifPresent(button -> button.setSelection(false));

                    if (!SwtUtils.isAnyNullOrDisposed(new Widget[]{recordUpdateButton, recordDeleteButton})) {
                        recordUpdateButton.setSelection(false);
                        recordDeleteButton.setSelection(false);
                    }
                } else {
                    // Rebuilding from the initial values discards choices made in the tab since
                    // loading. For example, after a local folder forced Never, picking a remote
                    // folder brings the loaded mode back.
                    collectionHistory = new CollectionHistoryOptions(collectionHistory.initialMode, collectionHistory.isInitialRecordDeletion(), collectionHistory.isInitialRecordUpdate());
                    neverHistoryButton.ifPresent(button -> button.setSelection(collectionHistory.isNeverEnabled()));
                    useGlobalHistoryButton.ifPresent(button -> button.setSelection(collectionHistory.isUseGlobalDefault()));
                    alwaysHistoryButton.ifPresent(button -> button.setSelection(collectionHistory.isAlwaysEnabled()));

                    if (!SwtUtils.isAnyNullOrDisposed(new Widget[]{recordUpdateButton, recordDeleteButton})) {
                        recordUpdateButton.setSelection(collectionHistory.isRecordUpdate());
                        recordDeleteButton.setSelection(collectionHistory.isRecordDeletion());
                    }
                }
            }

            SwtUtils.setShown(historyTab, showHistoryTab);

            if(!SwtUtils.isNullOrDisposed(historyOptionsPanel)) {
                // The record-deletion and record-update options are shown only while Always mode
                // is selected.
                SwtUtils.setShown(historyOptionsPanel, collectionHistory.isAlwaysEnabled());
            }
        }
    }

    /**
     * Checks if the selected folder, the entered connection name and the history options are valid.
     */
    public boolean isFormValid() {
        final FolderNode folder = getSelectedFolder(folderCombo);
        // A missing folder or a folder that is not writable both mark the selection invalid.
        folderInvalid.set(folder== null || !folder.isWritable());
        return !folderInvalid.get() && !StringUtils.isBlank(nameText.getText()) && isHistoryValid();
    }

    /**
     * Called from the name and folder listeners; it does nothing when the Save button has not been
     * created yet or is disposed.
     */
    final void updateSaveButton() {
        if(!SwtUtils.isNullOrDisposed(saveButton))
            saveButton.setEnabled(isFormValid());
    }

    @Override
    public void create() {
        super.create();
        // Adds 15 pixels of height scaled by the display zoom. For example, a zoom of 1.5 gives
        // Math.round(22.5) = 23 extra pixels.
        final Point shellSize = getShell().getSize();
        // add extra height to the window, scaled for the display
        getShell().setSize(shellSize.x, shellSize.y + (int) Math.round(15.0 * SwtUtils.getZoomFactor()));
        // Each opening starts on the first tab, the Server tab.
        tabFolder.setSelection(0);
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        final Point defaultSize = new Point(Platform.isLinux() ? 700 : 550, 550);
        Point minSize = null;
        final Rectangle primaryScreenBounds = SwtUtils.getMonitorOf(getShell()).getBounds();
        int maxHeightSupported = primaryScreenBounds.height;
        // On a monitor less than 800 pixels high the grid data gets a minimum size 200 pixels
        // shorter than the screen. For example, a 768-pixel-high screen gives a minimum height of
        // 568.
        if (maxHeightSupported < 800) {
            // on small screens keep the dialog within the screen height
            minSize = new Point(defaultSize.x, maxHeightSupported - 200);
            defaultSize.y = Math.min(defaultSize.y, minSize.y);
        }

        GridDataBuilder fillGridData = GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true);
        if (minSize != null) {
            fillGridData.minimumSize(minSize);
        }
        container.setLayoutData(fillGridData.build());
        // Three columns hold a label, a field and the color toolbar; when coloring is off, the
        // name field and folder combo span two columns instead.
        container.setLayout(GridLayoutBuilder.create().margins(10, 0).extendedMargins(0,0,10,0).spacing(5, 10).columns(3).equalWidth(false).build());

        // Binds the next-tab and previous-tab commands to page traversal of the tab folder for
        // keys pressed inside the container.
        ShortcutTable cTab = new ShortcutTable();
        cTab.createForBinding(CommandId.MAIN_MENU_VIEW_NEXT_TAB).bindRunnable(() -> tabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT));
        cTab.createForBinding(CommandId.MAIN_MENU_VIEW_PREVIOUS_TAB).bindRunnable(() -> tabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS));
        ShortcutListeners.attach(container, cTab);

        final Label sourceLabel = new Label(container, SWT.NONE);
        sourceLabel.setText("Connection name:");
        sourceLabel.setLayoutData(GridDataBuilder.create().span(1, 1).build());

        nameText = (Text) WidgetFactory2.TEXT.create(container);
        nameText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false)
                .span(AppInfo.hasFeature(Feature.CONNECTION_COLORING) ? 1 : 2, 1).build());
        nameText.setFocus();
        // Every edit of the name re-runs form validation, because a blank name disables Save.
        nameText.addModifyListener(e -> updateSaveButton());

        if (AppInfo.hasFeature(Feature.CONNECTION_COLORING)) {
            colorToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(container);
            colorToolBar.setBackground(connectionColor);

            final ToolItem toolItem = new ToolItem(colorToolBar, SWT.WRAP);
            toolItem.setImage(ColorPickerMenu.colorPickerIcon());
            toolItem.setToolTipText("Set the default color for this connection");

            Menu colorMenu = new Menu(colorToolBar);
            // The picker callback marks the color as changed and applies it. The supplier gives
            // the current color, or the name field's text color when none is set, and "Default" is
            // passed as the last argument.
            ColorPickerMenu.fillColorMenu(colorMenu,
                (Consumer<Color>) bkgColor -> {
                    Logger.debug("Color selected: " + bkgColor);
                    Analytics.INSTANCE.logColorCodeConnection();
                    this.colorChanged = true;
                    setColorConnection(bkgColor);
                },
                () -> connectionColor != null ? connectionColor : nameText.getForeground(),
                "Default");

            // Checks the coloring feature again each time it opens and returns without opening if
            // AppInfo.checkFeature declines. Otherwise it places the menu at the tool item's
            // bottom-left corner, converted to display coordinates.
            Runnable openContextMenu = () -> {
                if (!AppInfo.checkFeature(getShell(), Feature.CONNECTION_COLORING))
                    return;
                Rectangle toolItemBounds = toolItem.getBounds();
                Point pointBounds = new Point(toolItemBounds.x, toolItemBounds.y + toolItemBounds.height);
                Point colorMenuLocation = colorToolBar.toDisplay(pointBounds);
                colorMenu.setLocation(colorMenuLocation.x, colorMenuLocation.y);
                colorMenu.setVisible(true);
            };
            colorToolBar.setMenu(colorMenu);
            colorToolBar.addMenuDetectListener(menuDetectEvent -> {
                // Cancels the platform's own menu placement so that both the right-click and the
                // tool item open the menu at the same place below the item.
                menuDetectEvent.doit = false;
                openContextMenu.run();
            });
            toolItem.addSelectionListener(new ToolItemSelectionListener(this, openContextMenu));
        }

        final Label folderLabel = new Label(container, SWT.NONE);
        folderLabel.setText("Connection folder:");
        folderLabel.setLayoutData(GridDataBuilder.create().span(1, 1).build());

        // The wrapper receives folderInvalid, so it shares the state that isFormValid writes.
        SaveLocationCombo wrapper = new SaveLocationCombo(container, folderInvalid, AppInfo.hasFeature(Feature.CONNECTION_COLORING) ? 1 : 2);
        folderCombo = wrapper.getCombo();
        // Two selection listeners: one revalidates the Save button and one updates the history tab
        // for the newly chosen folder.
        folderCombo.addListener(SWT.Selection, e -> updateSaveButton());
        folderCombo.addListener(SWT.Selection, e -> updateHistoryOptions());

        tabFolder = new ControlTabFolder(container, true);
        tabFolder.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).span(3, 1).build());

        serverTab = SwtUtils.createTab(tabFolder, (Function<Composite, Composite>) this::createServerTab);
        tabFolder.addTab("Server", serverTab);

        authTab = SwtUtils.createTab(tabFolder, (Function<Composite, Composite>) container2 -> {
            // The SSL panel and connection info are passed as suppliers, so they are read when the
            // authentication panel needs them. This matters because the SSL panel is created after
            // this one.
            authPanel = new AuthenticationPanel(container2, () -> sslPanel, () -> connectionInfo);
            return authPanel;
        });
        tabFolder.addTab("Authentication", authTab);

        sslTab = SwtUtils.createTab(tabFolder, (Function<Composite, Composite>) container2 -> {
            // The SSL panel likewise reads the SSH tunnel state and the auth mode through lambdas,
            // since the SSH panel does not exist yet at this point.
            sslPanel = new SslOptionsPanel(container2, () -> sshPanel.isTunnelEnabled(), () -> authPanel.getAuthMode());
            return sslPanel;
        });
        tabFolder.addTab("SSL", sslTab);

        sshTab = SwtUtils.createTab(tabFolder, (Function<Composite, Composite>) container2 -> {
            // With a vault present, a template named by selectedTemplate is used when the vault
            // has it; otherwise the credential stored for connectionId is used. Without a vault a
            // local SSH panel is built. Both inputs come from fields set before the dialog area is
            // built.
            sshSettingsFor.ifPresentOrElse(ssh -> {
                    SshCredential sshTunnel;
                    if (selectedTemplate != null && !selectedTemplate.isEmpty() && ssh.hasTemplate(selectedTemplate)) {
                        sshTunnel = ssh.getTemplate(selectedTemplate);
                    } else {
                        sshTunnel = ssh.findForConnection(connectionId);
                    }
                    sshPanel = new SshVaultPanel(this, container2, ssh, sshTunnel, registeredFrom);
                },
                () -> sshPanel = new SshLocalPanel(this, container2));
            return sshPanel;
        });
        tabFolder.addTab("SSH", sshTab);

        proxyTab = SwtUtils.createTab(tabFolder, (Function<Composite, Composite>) this::createProxyTab);
        tabFolder.addTab("Proxy", proxyTab);

        ibTab = SwtUtils.createTab(tabFolder, (Function<Composite, Composite>) this::createIntelliShellTab);
        tabFolder.addTab("IntelliShell", ibTab);

        versionTab = SwtUtils.createTab(tabFolder, (Function<Composite, Composite>) this::createMongoDbToolsTab);
        tabFolder.addTab("MongoDB Tools", versionTab);

        advancedTab = SwtUtils.createTab(tabFolder, (Function<Composite, Composite>) this::createAdvancedTab);
        tabFolder.addTab("Advanced", advancedTab);

        // Availability is checked once, at build time. createHistoryTab reads collectionHistory,
        // so a connection must already be loaded when history is available.
        if (CollectionHistorySupport.isAvailable()) {
            historyTab = createHistoryTab(tabFolder);
            tabFolder.addTab("Collection History", historyTab);
        }

        if (!Strings.isNullOrEmpty(initialUri)) {
            // The import is deferred to the event loop, so it runs after initializeValues has
            // filled the form and is not overwritten by it. The disposal check covers the dialog
            // closing before the task runs.
            container.getDisplay().asyncExec(() -> {
                if (container.isDisposed()) {
                    return;
                }
                if (importUri(initialUri, true)) {
                    DialogUtils.showInfo(getShell(), "New Connection", "Your connection has been successfully auto-configured.");
                }
            });
        }

        return container;
    }

    @Override
    protected void initializeValues() {
        membersViewer.setInput(members);
        hostsViewer.setInput(hosts);
        populateFields();
        selectFolder(folderCombo, connectionStore.getFolder(folderId));
        updateSaveButton();

        // The HTTP proxy note and the info icon start visible only when the custom proxy option is
        // selected after loading.
        boolean showProxyNote = customProxyButton.getSelection();
        if (proxyNoteLabel != null) {
            proxyNoteLabel.setText("Please note that HTTP proxy configuration will not enable " +
                    AppInfo.getName() +
                    "'s IntelliShell to connect through the given proxy, since the underlying MongoDB Shell does not support HTTP proxy connections.");
            proxyNoteLabel.setVisible(showProxyNote);
        }
        proxyInfoLabel.setVisible(showProxyNote);
    }

    @Override
    protected void cancelPressed() {
        if (connectionStore.isTaskRunning()) {
            connectionStore.cancelTask();
            updateButtonState(true);
            setMembersEnabled(true);
        } else {
            clearSecrets();
            super.cancelPressed();
        }
    }

    /**
     * Creates the Test Connection, Save and Cancel buttons in the button bar.
     *
     * @param parent a Composite
     */
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        parent.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // Test Connection uses NO_ID, so pressing it runs its listener without closing the dialog
        // as OK or Cancel would.
        testConnectionButton = createButton(parent, IDialogConstants.NO_ID, "&Test Connection", true);
        testConnectionButton.addSelectionListener(new TestConnectionListener(this));

        // The empty label grabs the spare width, pushing Save and Cancel to the right.
        // createButton adds a grid column for each button it makes, but not for this label, so the
        // column count is raised by hand to keep one row.
        new Label(parent, SWT.NONE).setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        GridLayout layout = (GridLayout) parent.getLayout();
        layout.numColumns++;
        layout.makeColumnsEqualWidth = false;
        saveButton = createButton(parent, IDialogConstants.OK_ID, "&Save", true);
        saveButton.setToolTipText("CTRL + Enter or Cmd + Enter");
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        try {
            storeFieldValues();
        } catch (Exception e) {
            showError(e);
            return;
        }
        if (okValidator != null && !(Boolean) okValidator.get()) {
            return;
        }
        if(ConnectionManager.getInstance().hasNameConflict(folderId, connectionId, connectionName, getShell()))
            return;
        if (sshPanel instanceof SshVaultBase && sshSettingsFor.isPresent()) {
            SshCredential currentTunnel = ((SshVaultBase) sshPanel).getSelectedCredential();
            // A vault panel with no selected credential stores an empty template name.
            setSelectedTemplate(currentTunnel == null ? "" : currentTunnel.getName());
        }
        super.okPressed();
    }

    /**
     * Parses the URI into a connection and its options, keeps the current id and key so the import
     * updates this record, and falls back to the typed name when the URI gives none. It then
     * repeats the loadConnection path and refreshes the widgets. Any exception yields false.
     */
    final boolean importUri(final String uri, final boolean showErrors) {
        try {
            Pair pair = connectionStore.parseUri(uri.strip());
            Connection2 imported = (Connection2) pair.getKey();
            imported.setId(connectionId);
            imported.setConnectionKey(connectionKey);
            imported.prepareForImport();
            if (Strings.isNullOrEmpty(imported.getName())) {
                imported.setName(nameText.getText().strip());
            }

            // pair.getKey() is the same object prepared above, so the id, key and name set on it
            // are applied.
            applyConnectionState((Connection2) pair.getKey(), (ConnectionGroup) pair.getValue());
            populateFields();

            return true;
        } catch (Exception e) {
            // the URI may contain credentials, so it is not logged
            Logger.debug(e, "Failed to import URI");
            if (showErrors) {
                MessageDialog.openInformation(getShell(), "Failed to import the URI",
                        "Failed to import the URI.\n" + e.getMessage());
            }
            return false;
        }
    }

    /**
     * Builds a four-column tab: the type selector, a stack of server panels, a stack of
     * read-preference panels, an optional read-only lock, and URI import and export buttons at the
     * bottom.
     */
    private Composite createServerTab(final Composite parent) {
        final Composite serverTab = new Composite(parent, SWT.NONE);
        serverTab.setLayout(GridLayoutBuilder.create().columns(4).equalWidth(false).margins(10, 10).spacing(10, 5).extendedMargins(0, 0, 0, 0).build());

        final Label connectionTypeLabel = new Label(serverTab, SWT.NONE);
        connectionTypeLabel.setText("Connection Type:");

        connectionTypeSelector = new EnumComboBox(serverTab, Arrays.asList(ClusterKind.values()), ClusterKind.STANDALONE,
                (Function<ClusterKind, String>) ClusterKind::getDescription);
        connectionTypeSelector.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        connectionTypeSelector.addValueListener((Consumer<ClusterKind>) this::onConnectionTypeChanged);
        // The current kind is stored on the selector so onConnectionTypeChanged can skip a call
        // that does not change the kind. The stored value starts as STANDALONE, matching the
        // initial top controls.
        connectionTypeSelector.setData("currentSelection", connectionTypeSelector.getSelectedValue());

        SwtUtils.addSeparator(serverTab, new Point(4, 1), new Point(0, 5));

        serverStack = new Composite(serverTab, SWT.NONE);
        serverStack.setLayoutData(GridDataBuilder.builder().span(4, 1).indent(0, 5).grab(true, false).build());
        standalonePanel = createStandalonePanel(serverStack);
        replicaSetPanel = createMembersPanel(serverStack);
        shardedPanel = createHostsPanel(serverStack);
        dnsSeedlistPanel = createDnsSeedlistPanel(serverStack);
        StackLayout connectionTypeLayout = new StackLayout();
        connectionTypeLayout.topControl = standalonePanel;
        serverStack.setLayout(connectionTypeLayout);

        readPrefStack = new Composite(serverTab, SWT.NONE);
        readPrefStack.setLayoutData(GridDataBuilder.builder().span(4, 1).indent(0, 5).grab(true, false).build());
        // The standalone read-preference panel is an empty composite, so a standalone connection
        // shows no read-preference controls.
        standaloneReadPrefPanel = new Composite(readPrefStack, SWT.NONE);
        replicaSetReadPrefPanel = createReplicaSetReadPrefPanel(readPrefStack);
        shardedReadPrefPanel = createShardedReadPrefPanel(readPrefStack);
        dnsReadPrefPanel = createDnsReadPrefPanel(readPrefStack);
        StackLayout readPrefLayout = new StackLayout();
        readPrefLayout.topControl = standaloneReadPrefPanel;
        readPrefStack.setLayout(readPrefLayout);

        if(AppInfo.hasFeature(Feature.READ_ONLY_LOCK)) {
            SwtUtils.addSeparator(serverTab, new Point(4, 1), new Point(0, 5));

            Composite readOnlyLockPanel = new Composite(serverTab, SWT.NONE);
            readOnlyLockPanel.setLayout(GridLayoutBuilder.builder().equalWidth(false).columns(2).build());
            readOnlyLockPanel.setLayoutData(GridDataBuilder.builder().span(3, 1).grab(true, false).build());

            readOnlyLockButton = new Button(readOnlyLockPanel, SWT.CHECK);
            readOnlyLockButton.setText("Read-Only Lock");
            SwtUtils.addInfoIcon(readOnlyLockPanel, "Enable the read-only lock by default for results shown from this connection. Note this will make the results read-only within " + AppInfo.getName() + ", it will not affect MongoDB user permissions or roles or the state of the data on the server.");
        }

        // This empty composite grabs the spare vertical space and pushes the URI buttons to the
        // bottom of the tab.
        new Composite(serverTab, SWT.NONE).setLayoutData(GridDataBuilder.builder().grab(true, true).span(4, 1).hint(0, 0).build());
        SwtUtils.addSeparatorLine(serverTab, new Point(4, 1));

        Composite startButtonsPanel = new Composite(serverTab, SWT.NONE);
        startButtonsPanel.setLayoutData(GridDataBuilder.builder().span(4, 1).indent(0, 5).grab(true, false).build());
        startButtonsPanel.setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).margins(0, 0).spacing(15, 5).extendedMargins(0, 0, 0, 0).build());
        final Button fromUriButton = new Button(startButtonsPanel, SWT.PUSH);
        setButtonLayoutData(fromUriButton);
        fromUriButton.setText("&From URI...");
        fromUriButton.setData("@@_3T_COMPONENT_ID_@@", "NEW_CONNECTION_FROM_URI_BUTTON");
        fromUriButton.addSelectionListener(new ImportUriSelectionListener(this));
        final Link fromUriLabel = new Link(startButtonsPanel, SWT.WRAP);
        fromUriLabel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(1, 1).build());
        fromUriLabel.setText("Use this option to import connection details from a connection string / URI");
        final Button toUriButton = new Button(startButtonsPanel, SWT.PUSH);
        setButtonLayoutData(toUriButton);
        toUriButton.setText("To &URI...");
        toUriButton.setData("@@_3T_COMPONENT_ID_@@", "NEW_CONNECTION_TO_URI_BUTTON");
        toUriButton.addSelectionListener(new ExportUriSelectionListener(this));
        final Link toUriLabel = new Link(startButtonsPanel, SWT.WRAP);
        toUriLabel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(1, 1).build());
        toUriLabel.setText("Use this option to export complete connection details to a connection string / URI");

        return serverTab;
    }

    private Composite createIntelliShellTab(final Composite parent) {
        Composite ibTab = new Composite(parent, SWT.NONE);
        ibTab.setLayout(GridLayoutBuilder.create().margins(10, 10).spacing(10, 10).build());

        // The checkbox's listener receives the dialog; populateFields enables the shell panel only
        // while global settings are unchecked.
        useGlobalShellSettingsButton = new Button(ibTab, SWT.CHECK);
        useGlobalShellSettingsButton.setText("Use global settings");
        useGlobalShellSettingsButton.addSelectionListener(new UseGlobalShellSettingsListener(this));

        shellPanel = new IntelliShellPreferencesPanel(ibTab);

        return ibTab;
    }

    private Composite createMongoDbToolsTab(final Composite parent) {
        Composite versionTab = new Composite(parent, SWT.NONE);
        versionTab.setLayout(GridLayoutBuilder.create().margins(10, 10).spacing(10, 10).build());

        // Same pattern as the IntelliShell tab: populateFields enables the tools panel only while
        // global settings are unchecked.
        useGlobalToolSettingsButton = new Button(versionTab, SWT.CHECK);
        useGlobalToolSettingsButton.setText("Use global settings");
        useGlobalToolSettingsButton.addSelectionListener(new ToggleEnabledListener(this));

        versionPanel = new MongoToolsContainer(versionTab);

        return versionTab;
    }

    /**
     * Swaps both stacks to the panels for the given kind and lays them out again. A call with the
     * already current kind returns before anything changes.
     */
    private void onConnectionTypeChanged(ClusterKind value) {
        StackLayout connectionTypeLayout = (StackLayout) serverStack.getLayout();
        StackLayout readPrefLayout = (StackLayout) readPrefStack.getLayout();

        if (value == (ClusterKind) connectionTypeSelector.getData("currentSelection")) {
            return;
        }

        connectionTypeSelector.setData("currentSelection", value);

        switch (value) {
            case REPLICA_SET:
                connectionTypeLayout.topControl = replicaSetPanel;
                readPrefLayout.topControl = replicaSetReadPrefPanel;
                break;
            case SHARDED_CLUSTER:
                connectionTypeLayout.topControl = shardedPanel;
                readPrefLayout.topControl = shardedReadPrefPanel;
                break;
            case DNS_SEEDLIST:
                connectionTypeLayout.topControl = dnsSeedlistPanel;
                readPrefLayout.topControl = dnsReadPrefPanel;
                break;
            case STANDALONE:
                connectionTypeLayout.topControl = standalonePanel;
                readPrefLayout.topControl = standaloneReadPrefPanel;
                break;
            default:
                break;
        }
        serverStack.layout();
        readPrefStack.layout();
    }

    private Composite createStandalonePanel(final Composite parent) {
        final Composite standalonePanel = new Composite(parent, SWT.NONE);
        standalonePanel.setLayout(GridLayoutBuilder.builder().columns(4).spacing(10, 5).build());

        final Label serverLabel = new Label(standalonePanel, SWT.NONE);
        serverLabel.setText("Server:");
        serverLabel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).build());

        serverText = new Text(standalonePanel, SWT.BORDER);
        serverText.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        final Label portLabel = new Label(standalonePanel, SWT.NONE);
        portLabel.setText("Port:");
        portLabel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).build());

        portText = new Text(standalonePanel, SWT.BORDER);
        portText.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).build());
        // The text limit allows five characters, for example "99999"; the 0-65535 range check
        // happens later through parsePort.
        portText.setTextLimit(5);

        return standalonePanel;
    }

    private Composite createMembersPanel(final Composite parent) {
        final Composite membersPanel = new Composite(parent, SWT.NONE);
        membersPanel.setLayout(GridLayoutBuilder.builder().columns(4).spacing(10, 5).build());

        Composite headerPanel = new Composite(membersPanel, SWT.NONE);
        headerPanel.setLayout(GridLayoutBuilder.builder().margins(0, 5).build());
        headerPanel.setLayoutData(GridDataBuilder.builder().span(1, 2).build());
        new Label(headerPanel, SWT.NONE).setText("Members:");

        // The invisible label has the same text as the type selector's label, and invisible
        // controls still take space in a GridLayout, so the header column gets the same width as
        // the label column above.
        Label fillerText = new Label(headerPanel, SWT.NONE);
        fillerText.setText("Connection Type:");
        fillerText.setVisible(false);

        Composite buttonPanel = new Composite(membersPanel, SWT.NONE);
        buttonPanel.setLayoutData(GridDataBuilder.builder().grab(true, true).span(3, 3).build());
        buttonPanel.setLayout(GridLayoutBuilder.builder().columns(3).spacing(10, 5).build());

        membersViewer = new ListViewer(buttonPanel, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        membersViewer.getList().setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 4).build());
        membersViewer.setContentProvider(new ArrayContentProvider());
        membersViewer.setLabelProvider(new ServerLabelProvider(this));
        membersViewer.setComparator(new ViewerComparator());
        // Double-clicking edits a member only when exactly one entry is selected.
        membersViewer.addOpenListener(event -> {
            final IStructuredSelection selection = (IStructuredSelection) membersViewer.getSelection();
            if(selection.size() != 1)
                return;
            editMember(selection);
        });

        addMemberButton = new Button(buttonPanel, SWT.PUSH);
        addMemberButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(false, false).build());

        addMemberButton.setText("&Add...");
        addMemberButton.addSelectionListener(new AddMemberListener(this));

        removeMemberButton = new Button(buttonPanel, SWT.PUSH);
        removeMemberButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(false, false).build());

        removeMemberButton.setText("&Remove");
        removeMemberButton.addSelectionListener(new RemoveMemberListener(this));

        discoverButton = new Button(buttonPanel, SWT.PUSH);
        discoverButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(false, false).build());

        discoverButton.setText("&Discover");
        discoverButton.addSelectionListener(new DiscoverMembersListener(this));

        editMemberButton = new Button(buttonPanel, SWT.PUSH);
        editMemberButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(false, false).build());
        editMemberButton.setText("&Edit");
        editMemberButton.addSelectionListener(new EditMemberListener(this));

        return membersPanel;
    }

    private Composite createHostsPanel(final Composite parent) {
        final Composite hostsPanel = new Composite(parent, SWT.NONE);
        hostsPanel.setLayout(GridLayoutBuilder.builder().columns(4).spacing(10, 5).build());

        Composite headerPanel = new Composite(hostsPanel, SWT.NONE);
        headerPanel.setLayout(GridLayoutBuilder.builder().margins(0, 5).build());
        headerPanel.setLayoutData(GridDataBuilder.builder().span(1, 2).build());
        new Label(headerPanel, SWT.NONE).setText("Hosts:");

        Label fillerText = new Label(headerPanel, SWT.NONE);
        fillerText.setText("Connection Type:");
        fillerText.setVisible(false);

        Composite buttonPanel = new Composite(hostsPanel, SWT.NONE);
        buttonPanel.setLayoutData(GridDataBuilder.builder().grab(true, true).span(3, 3).build());
        buttonPanel.setLayout(GridLayoutBuilder.builder().columns(3).spacing(10, 5).build());

        hostsViewer = new ListViewer(buttonPanel, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        hostsViewer.getList().setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 3).build());
        hostsViewer.setContentProvider(new ArrayContentProvider());
        hostsViewer.setLabelProvider(new ServerLabelProvider(this));
        hostsViewer.setComparator(new ViewerComparator());
        hostsViewer.addOpenListener(event -> {
            final IStructuredSelection selection = (IStructuredSelection) hostsViewer.getSelection();
            if (selection.size() != 1)
                return;
            editHost(selection);
        });

        addHostButton = new Button(buttonPanel, SWT.PUSH);
        addHostButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(false, false).build());

        addHostButton.setText("&Add...");
        addHostButton.addSelectionListener(new AddHostListener(this));

        removeHostButton = new Button(buttonPanel, SWT.PUSH);
        removeHostButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(false, false).build());

        removeHostButton.setText("&Remove");
        removeHostButton.addSelectionListener(new RemoveHostListener(this));

        editHostButton = new Button(buttonPanel, SWT.PUSH);
        editHostButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(false, false).build());
        editHostButton.setText("&Edit");
        editHostButton.addSelectionListener(new EditHostListener(this));

        return hostsPanel;
    }

    /**
     * A return value of 0 means OK. When the address text changed, the edit is added first and the
     * original is removed only if the add succeeded. For example, editing "a:1" into an existing
     * "b:2" shows a message and leaves the list as it was.
     */
    final void editHost(IStructuredSelection selection) {
        ServerAddressDialog dialog = new ServerAddressDialog(getShell());
        dialog.setDialogTitle("Edit Host");
        final ServerDescription original = (ServerDescription) selection.getFirstElement();
        dialog.setAddress(original);
        final int okValue = dialog.open();

        final ServerDescription edited = dialog.getAddress();
        if(0 == okValue) {
            if( !edited.toString().equals(original.toString()) ) {
                if (addHost(edited)) {
                    hosts.remove(original);
                } else {
                    MessageDialog.openInformation(getShell(), "Edit Host", String
                            .format("The server '%s' is in your list already. The edit was ignored.", edited));
                }
                hostsViewer.refresh();
            }
        }
    }

    /**
     * Works like editHost but on the members list: the changed address is added first, the
     * original is removed only on success, and duplicates are reported and ignored.
     */
    final void editMember(IStructuredSelection selection) {
        ServerAddressDialog dialog = new ServerAddressDialog(getShell());
        dialog.setDialogTitle("Edit Member");
        final ServerDescription original = (ServerDescription) selection.getFirstElement();
        dialog.setAddress(original);
        final int okValue = dialog.open();

        final ServerDescription edited = dialog.getAddress();
        if(0 == okValue) {
            if( !edited.toString().equals(original.toString()) ) {
                if (addMember(edited)) {
                    members.remove(original);
                } else {
                    MessageDialog.openInformation(getShell(), "Edit Member", String
                            .format("The server '%s' is in your list already. The edit was ignored.", edited));
                }
                membersViewer.refresh();
            }
        }
    }

    private Composite createDnsSeedlistPanel(final Composite parent) {

        final Composite seedlistPanel = new Composite(parent, SWT.NONE);
        seedlistPanel.setLayout(GridLayoutBuilder.builder().columns(2).spacing(10, 5).build());

        new Label(seedlistPanel, SWT.NONE).setText("Server:");
        // The hint "test.example.com" is passed to the field; populateFields writes only a
        // non-empty host into it.
        seedlistText = new LabeledTextField(seedlistPanel, "test.example.com");
        seedlistText.setLayoutData(GridDataBuilder.builder().grab(true, false).build());

        // The hidden label fills the first column so the docs link lines up under the text field.
        new Label(seedlistPanel, SWT.NONE).setVisible(false);
        Link name = new Link(seedlistPanel, SWT.NONE);
        name.setLayoutData(GridDataBuilder.builder().grab(true, false).build());
        name.setText(String.format("Enter the MongoDB %s server name you want to use.",
                ApplicationLinks.DNS_SEEDLIST.asLink("DNS Seedlist (mongo+srv connections)")));
        name.addSelectionListener(new DocsLinkListener(this));
        return seedlistPanel;
    }

    private Composite createReplicaSetReadPrefPanel(final Composite parent) {

        replicaSetReadPrefPanel = new Composite(parent, SWT.NONE);
        replicaSetReadPrefPanel.setLayout(GridLayoutBuilder.builder().columns(4).extendedMargins(0, 0, 0, 0).build());
        replicaSetReadPrefPanel.setLayoutData(GridDataBuilder.builder().span(4, 1).grab(true, false).build());
        SwtUtils.addSeparator(replicaSetReadPrefPanel, new Point(4, 1), new Point(0, 5));

        new Label(replicaSetReadPrefPanel, SWT.NONE).setText("Replica Set Name:");
        replicaSetNameText = new Text(replicaSetReadPrefPanel, SWT.BORDER);
        replicaSetNameText.setLayoutData(GridDataBuilder.builder().span(3, 1).grab(true, false).build());

        new Label(replicaSetReadPrefPanel, SWT.NONE).setText("Read Preference:");
        final Composite readPrefComposite = new Composite(replicaSetReadPrefPanel, SWT.NONE);
        readPrefComposite.setLayoutData(GridDataBuilder.builder().span(3, 1).grab(true, false).build());
        readPrefComposite.setLayout(GridLayoutBuilder.builder().columns(3).spacing(10, 5).margins(0, 0).build());

        readPrefCombo = new EnumComboBox(readPrefComposite, Arrays.asList(ReadPreferenceMode.values()),
                ReadPreferenceMode.DEFAULT, (Function<ReadPreferenceMode, String>) ReadPreferenceMode::toString);
        readPrefCombo.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        // Each read-preference combo stores its initial value under "prevSelection".
        readPrefCombo.setData("prevSelection", readPrefCombo.getSelectedValue());

        createTagsPanel(replicaSetReadPrefPanel, readPrefCombo, replicaSetTags);

        return replicaSetReadPrefPanel;
    }

    private Composite createShardedReadPrefPanel(final Composite parent) {

        shardedReadPrefPanel = new Composite(parent, SWT.NONE);
        shardedReadPrefPanel.setLayout(GridLayoutBuilder.builder().columns(4).extendedMargins(0, 0, 0, 0).build());
        shardedReadPrefPanel.setLayoutData(GridDataBuilder.builder().span(4, 1).grab(true, false).build());
        SwtUtils.addSeparator(shardedReadPrefPanel, new Point(4, 1), new Point(0, 5));

        new Label(shardedReadPrefPanel, SWT.NONE).setText("Read Preference:");

        final Composite readPrefComposite = new Composite(shardedReadPrefPanel, SWT.NONE);
        readPrefComposite.setLayoutData(GridDataBuilder.builder().span(3, 1).grab(true, false).build());
        readPrefComposite.setLayout(GridLayoutBuilder.builder().columns(3).spacing(10, 5).margins(0, 0).build());

        shardedReadPrefCombo = new EnumComboBox(readPrefComposite, Arrays.asList(ReadPreferenceMode.values()),
                ReadPreferenceMode.DEFAULT, (Function<ReadPreferenceMode, String>) ReadPreferenceMode::toString);
        shardedReadPrefCombo.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        shardedReadPrefCombo.setData("prevSelection", shardedReadPrefCombo.getSelectedValue());

        createTagsPanel(shardedReadPrefPanel, shardedReadPrefCombo, shardedTags);

        return shardedReadPrefPanel;
    }

    private Composite createDnsReadPrefPanel(final Composite parent) {

        dnsReadPrefPanel = new Composite(parent, SWT.NONE);
        dnsReadPrefPanel.setLayout(GridLayoutBuilder.builder().columns(4).extendedMargins(0, 0, 0, 0).build());
        dnsReadPrefPanel.setLayoutData(GridDataBuilder.builder().span(4, 1).grab(true, false).build());
        SwtUtils.addSeparator(dnsReadPrefPanel, new Point(4, 1), new Point(0, 5));

        new Label(dnsReadPrefPanel, SWT.NONE).setText("Replica Set Name:");
        dnsReplicaSetNameText = new Text(dnsReadPrefPanel, SWT.BORDER);
        dnsReplicaSetNameText.setLayoutData(GridDataBuilder.builder().span(3, 1).grab(true, false).build());

        new Label(dnsReadPrefPanel, SWT.NONE).setText("Read Preference:");
        final Composite readPrefComposite = new Composite(dnsReadPrefPanel, SWT.NONE);
        readPrefComposite.setLayoutData(GridDataBuilder.builder().span(3, 1).grab(true, false).build());
        readPrefComposite.setLayout(GridLayoutBuilder.builder().columns(3).spacing(10, 5).margins(0, 0).build());

        // This row is created before the read-preference combo, but the combo goes into
        // readPrefComposite, so it still shows in the Read Preference row above.
        new Label(dnsReadPrefPanel, SWT.NONE).setText("SRV Service Name (optional):");
        srvServiceNameText = new Text(dnsReadPrefPanel, SWT.BORDER);
        srvServiceNameText.setLayoutData(GridDataBuilder.builder().span(3, 1).grab(true, false).build());

        dnsReadPrefCombo = new EnumComboBox(readPrefComposite, Arrays.asList(ReadPreferenceMode.values()),
                ReadPreferenceMode.DEFAULT, (Function<ReadPreferenceMode, String>) ReadPreferenceMode::toString);
        dnsReadPrefCombo.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        dnsReadPrefCombo.setData("prevSelection", dnsReadPrefCombo.getSelectedValue());

        createTagsPanel(dnsReadPrefPanel, dnsReadPrefCombo, dnsSeedlistTags);

        return dnsReadPrefPanel;
    }

    // The tag sets list is only shown when the read preference is not PRIMARY
    private void createTagsPanel(Composite parent, EnumComboBox combo, List tags) {
        // The viewer's input is the live tag list passed in. The add, remove and move listeners
        // receive that same list and viewer, so their changes are what storeFieldValues later
        // assigns.
        Composite tagsComposite = new Composite(parent, SWT.NONE);
        tagsComposite.setLayout(GridLayoutBuilder.builder().columns(4).build());
        tagsComposite.setLayoutData(GridDataBuilder.builder().span(4, 1).grab(true, false).build());
        tagsComposite.setVisible(combo.getSelectedValue() != ReadPreferenceMode.PRIMARY);
        combo.addValueListener((Consumer<ReadPreferenceMode>) v -> tagsComposite.setVisible(combo.getSelectedValue() != ReadPreferenceMode.PRIMARY));

        new Label(tagsComposite, SWT.NONE).setText("Read Preference Tags:");
        Composite buttonPanel = new Composite(tagsComposite, SWT.NONE);
        buttonPanel.setLayoutData(GridDataBuilder.builder().grab(true, true).span(3, 4).build());
        buttonPanel.setLayout(GridLayoutBuilder.builder().columns(3).spacing(10, 5).build());

        final ListViewer viewer = new ListViewer(buttonPanel, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        viewer.getList().setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 4).build());
        viewer.setLabelProvider(new TagSetLabelProvider(this));
        viewer.setContentProvider(new ArrayContentProvider());
        viewer.setInput(tags);
        // Double-clicking edits the entry only for a single selected TagSet and refreshes the
        // viewer only when editTagSet reports a change.
        viewer.addOpenListener(event -> {
            final IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
            if (selection.size() != 1) {
                return;
            }
            if (!(selection.getFirstElement() instanceof TagSet)) {
                return;
            }
            if (editTagSet((TagSet) selection.getFirstElement(), tags)) {
                viewer.refresh();
            }
        });

        final Button addButton = new Button(buttonPanel, SWT.PUSH);
        addButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(false, false).build());
        addButton.setText("&Add...");
        addButton.addSelectionListener(new AddTagSetListener(this, tags, viewer));

        final Button removeButton = new Button(buttonPanel, SWT.PUSH);
        removeButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(false, false).build());
        removeButton.setText("&Remove");
        removeButton.addSelectionListener(new RemoveTagSetListener(this, viewer, tags));

        final Button upButton = new Button(buttonPanel, SWT.PUSH);
        upButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(false, false).build());
        upButton.setText("Move &Up");
        upButton.addSelectionListener(new MoveTagSetUpListener(this, viewer, tags));

        final Button downButton = new Button(buttonPanel, SWT.PUSH);
        downButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.TOP).grab(false, false).build());
        downButton.setText("Move &Down");
        downButton.addSelectionListener(new TagSetMoveDownListener(this, viewer, tags));
    }

    /**
     * A null selection means add, otherwise the selected set is replaced in place. It returns
     * false when the dialog is cancelled, when the new set equals one already in the list, or when
     * the selected set is no longer in the list, and true when the list changed.
     */
    boolean editTagSet(TagSet selectedTagSet, final List tagSets) {
        ArrayList tags = new ArrayList<>();

        if(selectedTagSet != null) {
            // The selected set's tags are copied into a new list, so the edit dialog does not work
            // on the TagSet itself.
            selectedTagSet.iterator().forEachRemaining(tags::add);
        }

        final TagSetEditDialog dialog = new TagSetEditDialog(getShell(), tags);
        dialog.setDialogTitle("Edit Preference Tags");
        if (dialog.open() != 0) {
            return false;
        }
        TagSet newTagSet = new TagSet(dialog.getTags());

        if(tagSets.contains(newTagSet))
            return false;

        if (selectedTagSet == null) {
            tagSets.add(newTagSet);
        } else {
            // Removing and re-inserting at the same index keeps the set's position, which matters
            // because tag sets are kept in list order.
            int index = tagSets.indexOf(selectedTagSet);
            if(index < 0)
                return false;
            tagSets.remove(index);
            tagSets.add(index, newTagSet);
        }
        return true;
    }

    public boolean isColorChanged() {
        return colorChanged;
    }

    /**
     * Duplicates by equals are refused with false, which editMember relies on. The list is
     * re-sorted after each insertion.
     */
    final boolean addMember(final ServerDescription address) {
        if(members.contains(address)) {
            return false;
        }
        members.add(address);
        Collections.sort(members);
        return true;
    }

    final boolean addHost(final ServerDescription address) {
        if(hosts.contains(address)) {
            return false;
        }
        hosts.add(address);
        Collections.sort(hosts);
        return true;
    }

    private Composite createProxyTab(final Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.builder().columns(4).margins(10, 10).spacing(10, 5).extendedMargins(0, 0, 0, 0).build());

        Label connectUsingLabel = new Label(composite, SWT.NONE);
        connectUsingLabel.setText("Connect using:");
        connectUsingLabel.setLayoutData(GridDataBuilder.builder().span(4, 1).indent(0, 3).build());

        // tooltip line separator: a space on macOS, a line break elsewhere
        int separator = Platform.isMac() ? 32 : 10;
        // The three radio buttons are siblings in one composite, so SWT keeps just one selected.
        directProxyButton = new Button(composite, SWT.RADIO);
        directProxyButton.setLayoutData(GridDataBuilder.builder().span(4, 1).indent(0, 4).build());
        directProxyButton.setText("Direct/No proxy");
        directProxyButton.setToolTipText("If selected, connections to this server will be established directly.");
        directProxyButton.addSelectionListener(new ProxyDirectListener(this));

        systemProxyButton = new Button(composite, SWT.RADIO);
        systemProxyButton.setLayoutData(GridDataBuilder.builder().span(4, 1).indent(0, 4).build());
        systemProxyButton.setText("Application default proxy (see Network tab in " + (Platform.isMac() ? AppInfo.getName() : "Edit") + " \u2192 Preferences...)");
        systemProxyButton.setToolTipText("If selected, connections to this server will be established through" + (char) separator + "the proxy, configured globally for the application. If it's not set," + (char) separator + "connections will be established directly.");
        systemProxyButton.addSelectionListener(new ProxyDefaultListener(this));

        customProxyButton = new Button(composite, SWT.RADIO);
        customProxyButton.setLayoutData(GridDataBuilder.builder().span(4, 1).indent(0, 4).build());
        customProxyButton.setText("Custom proxy");
        customProxyButton.setToolTipText("If selected, connections to this server will be established through" + (char) separator + "the specified HTTP proxy.");
        customProxyButton.addSelectionListener(new ProxyCustomListener(this));

        Label protocolLabel = new Label(composite, SWT.NONE);
        protocolLabel.setText("Protocol:");
        protocolLabel.setLayoutData(GridDataBuilder.builder().indent(15, 4).build());

        protocolCombo = (Combo) WidgetFactory2.COMBO.create(composite);
        protocolCombo.setLayoutData(GridDataBuilder.builder().align(SWT.LEFT, SWT.CENTER).grab(false, false).span(3, 1).build());
        protocolCombo.setItems(new String[]
                {"HTTP", "SOCKS"
                });

        Label hostLabel = new Label(composite, SWT.NONE);
        hostLabel.setText("Host name or address:");
        hostLabel.setLayoutData(GridDataBuilder.builder().indent(15, 5).build());

        proxyHostText = (Text) WidgetFactory2.TEXT.create(composite);
        proxyHostText.setLayoutData(GridDataBuilder.builder().indent(0, 3).grab(true, false).build());

        Label portLabel = new Label(composite, SWT.NONE);
        portLabel.setText("Port:");
        portLabel.setLayoutData(GridDataBuilder.builder().indent(0, 5).build());

        proxyPortText = (Text) WidgetFactory2.TEXT.create(composite);
        proxyPortText.setLayoutData(GridDataBuilder.builder().indent(0, 3).build());
        proxyPortText.setTextLimit(5);

        // A second listener on the custom option, in addition to ProxyCustomListener, handles the
        // note display.
        customProxyButton.addSelectionListener(new CustomProxyNoteListener(this));

        proxyInfoLabel = new ProxyInfoLabel(this, composite, SWT.NONE);
        proxyInfoLabel.setLayoutData(GridDataBuilder.builder().align(SWT.END, SWT.CENTER).grab(false, false).span(1, 1).build());
        proxyInfoLabel.setImage(ImageRegistry.getImage(IconName.Info));
        proxyInfoLabel.setVisible(false);

        proxyNoteLabel = new ProxyNoteLabel(this, composite, SWT.WRAP);
        // Keeps the note label's original text color.
        proxyNoteColor = proxyNoteLabel.getForeground();
        proxyNoteLabel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());

        return composite;
    }

    /**
     * The protocol, host, port, info icon and note are all tied to the custom option; the other
     * two options disable and hide them.
     */
    final void updateProxyControls() {
        boolean custom = customProxyButton.getSelection();
        protocolCombo.setEnabled(custom);
        proxyHostText.setEnabled(custom);
        proxyPortText.setEnabled(custom);
        proxyInfoLabel.setVisible(custom);
        proxyNoteLabel.setVisible(custom);
    }

    /**
     * Builds the three history radio buttons with the record options nested between Always and
     * Never. The checkbox states come from collectionHistory, and the buttons are stored as
     * Optionals for the rest of the dialog.
     */
    private Composite createHistoryTab(final Composite parent) {
        final Composite historyTab = new Composite(parent, SWT.NONE);
        historyTab.setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).margins(10,10).spacing(5,9).extendedMargins(0,0,0,0).build());

        Button globalButton = new Button(historyTab, SWT.RADIO);
        globalButton.setLayoutData(GridDataBuilder.create().span(2,1).build());
        globalButton.setText("Use the global default");

        Button alwaysButton = new Button(historyTab, SWT.RADIO);
        alwaysButton.setLayoutData(GridDataBuilder.create().build());
        alwaysButton.setText("Always enable history for this connection");

        historyOptionsPanel = new Composite(historyTab, SWT.NONE);
        historyOptionsPanel.setLayout(GridLayoutBuilder.builder().extendedMargins(20, 0, 0, 0).build());

        recordDeleteButton = new Button(historyOptionsPanel, SWT.CHECK);
        recordDeleteButton.setText("Record document deletion");
        recordUpdateButton = new Button(historyOptionsPanel, SWT.CHECK);
        recordUpdateButton.setText("Record document update");

        Button neverButton = new Button(historyTab, SWT.RADIO);
        neverButton.setLayoutData(GridDataBuilder.create().build());
        neverButton.setText("Never enable history for this connection");

        neverButton.addSelectionListener(new NeverHistoryListener(this, neverButton));
        globalButton.addSelectionListener(new GlobalHistoryListener(this, globalButton));
        alwaysButton.addSelectionListener(new AlwaysHistoryListener(this, alwaysButton));
        recordDeleteButton.addSelectionListener(new RecordDeleteListener(this));
        recordUpdateButton.addSelectionListener(new RecordUpdateListener(this));

        recordDeleteButton.setSelection(collectionHistory.isRecordDeletion());
        recordUpdateButton.setSelection(collectionHistory.isRecordUpdate());

        // The record options are shown only when the loaded mode is Always.
        SwtUtils.setShown(historyOptionsPanel, collectionHistory.isAlwaysEnabled());

        this.useGlobalHistoryButton = Optional.of(globalButton);
        this.alwaysHistoryButton = Optional.of(alwaysButton);
        this.neverHistoryButton = Optional.of(neverButton);

        return historyTab;
    }

    // "Always enable history" needs at least one of the record options
    private boolean isHistoryValid() {
        // With no history tab this returns true. Otherwise, Always with neither record option set
        // is invalid.
        if(!alwaysHistoryButton.isEmpty() && !SwtUtils.isAnyNullOrDisposed(new Widget[0])) {
            return !(alwaysHistoryButton.map(Button::getSelection).orElse(false) && !collectionHistory.isRecordDeletion() && !collectionHistory.isRecordUpdate());
        }
        return true;
    }

    private Composite createAdvancedTab(final Composite parent) {
        final Composite advancedTab = new Composite(parent, SWT.NONE);
        // Four columns per row: a label, a text field spanning two columns, and an info icon.
        advancedTab.setLayout(GridLayoutBuilder.create().columns(4).equalWidth(false).margins(10,10).spacing(5,9).extendedMargins(0,0,0,0).build());

        Label headerLabel = new Label(advancedTab, SWT.NONE);
        headerLabel.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
        headerLabel.setLayoutData(GridDataBuilder.create().span(4, 1).build());
        headerLabel.setText("Advanced connection settings");

        Label labelMaxIdleTime = new Label(advancedTab, SWT.NONE);
        labelMaxIdleTime.setText("Max. connection idle time (in ms):");

        maxIdleTimeText = (Text) WidgetFactory2.TEXT.create(advancedTab);
        maxIdleTimeText.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        SwtUtils.addInfoIcon(advancedTab, "Sets the maximum idle time (in milliseconds) for a connection. " +
                "In some configurations, the connection could be dropped by a firewall or a load balancer. " +
                "Using a value of 60000 ms (60 seconds) may ensure that the connection is kept open.\n\n" +
                "The default value is '0' and represents 'unlimited' idle time.\n\n" +
                "Provided value of w can either be an integer or a string");

        Label labelMaxPoolSize= new Label(advancedTab, SWT.NONE);
        labelMaxPoolSize.setText("Max. connection pool size (0 for default):");

        maxPoolSizeText = (Text) WidgetFactory2.TEXT.create(advancedTab);
        maxPoolSizeText.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        SwtUtils.addInfoIcon(advancedTab, "Sets the maximum connection pool size for a connection.");

        Label labelServerSelectionTimeout = new Label(advancedTab, SWT.NONE);
        labelServerSelectionTimeout.setText("Server selection timeout (in ms):");

        serverSelectionTimeoutText = (Text) WidgetFactory2.TEXT.create(advancedTab);
        serverSelectionTimeoutText.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        SwtUtils.addInfoIcon(advancedTab, "Sets the server selection timeout in milliseconds, which defines how long " + AppInfo.getName() + " will wait for server selection to succeed before throwing an exception.\n\n" +
                "Default is 30000. A value of 0 means that it will timeout immediately if no server is available. A negative value means to wait indefinitely.");

        Label labelSocketTimeout = new Label(advancedTab, SWT.NONE);
        labelSocketTimeout.setText("Socket timeout (in ms):");

        socketTimeoutText = (Text) WidgetFactory2.TEXT.create(advancedTab);
        socketTimeoutText.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        SwtUtils.addInfoIcon(advancedTab, "Sets the socket timeout in milliseconds. It is used for I/O socket read and write operations Socket.setSoTimeout(int)\n\n" +
                AppInfo.getName() + " default is 10 minutes (600 000 milliseconds).\n\n" +
                "A value of 0 means no timeout.");

        Label labelConnectTimeout = new Label(advancedTab, SWT.NONE);
        labelConnectTimeout.setText("Connect timeout (in ms):");

        connectTimeoutText = (Text) WidgetFactory2.TEXT.create(advancedTab);
        connectTimeoutText.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        SwtUtils.addInfoIcon(advancedTab, "Sets the connection timeout in milliseconds. A value of 0 means no timeout. " +
                "It is used solely when establishing a new connection.\n\n" +
                "Default is 10000.");

        Label labelApplicationName = new Label(advancedTab, SWT.NONE);
        labelApplicationName.setText("Application name:");

        applicationNameText = (Text) WidgetFactory2.TEXT.create(advancedTab);
        applicationNameText.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        SwtUtils.addInfoIcon(advancedTab, "Sets the application name property for this connection. " +
                "A blank value means \"Acme Explorer\" will be used.");

        // Each checkbox sits in its own two-column composite so its info icon stays right next to
        // it.
        final Composite retryWritesComposite = new Composite(advancedTab, SWT.NONE);
        retryWritesComposite.setLayout(GridLayoutBuilder.builder().equalWidth(false).columns(2).build());
        retryWritesComposite.setLayoutData(GridDataBuilder.builder().span(4, 1).grab(true, false).build());
        retryWritesButton = new Button(retryWritesComposite, SWT.CHECK);
        retryWritesButton.setText("Enable Retry Writes ( --retryWrites )");

        SwtUtils.addInfoIcon(retryWritesComposite, "Retryable writes allow MongoDB drivers to automatically retry certain write operations a single time if they encounter network errors, or if they cannot find a healthy primary in the replica sets or sharded cluster.");

        final Composite loadBalanceComposite = new Composite(advancedTab, SWT.NONE);
        loadBalanceComposite.setLayout(GridLayoutBuilder.builder().equalWidth(false).columns(2).build());
        loadBalanceComposite.setLayoutData(GridDataBuilder.builder().span(4, 1).grab(true, false).build());
        loadBalancedButton = new Button(loadBalanceComposite, SWT.CHECK);
        loadBalancedButton.setText("Enable Load Balanced ( --isLoadBalanced )");

        SwtUtils.addInfoIcon(loadBalanceComposite, "Load Balanced allow MongoDB drivers to use Load Balanced Option when applicable ");

        SwtUtils.addSeparator(advancedTab, new Point(4, 1), new Point(0, 5));

        createWriteConcernSection(advancedTab);

        SwtUtils.addSeparator(advancedTab, new Point(4, 1), new Point(0, 5));

        final Composite pageSizePanel = new Composite(advancedTab, SWT.NONE);
        pageSizePanel.setLayout(GridLayoutBuilder.builder().margins(0, 5).spacing(10, 9).columns(2).build());
        pageSizePanel.setLayoutData(GridDataBuilder.builder().span(4, 1).grab(true, false).build());

        headerLabel = new Label(pageSizePanel, SWT.NONE);
        headerLabel.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
        headerLabel.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        headerLabel.setText("Default results page size");

        Label pageSizeLabel = new Label(pageSizePanel, SWT.NONE);
        pageSizeLabel.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        pageSizeLabel.setText("Initial page size when showing result documents:");

        useGlobalPageSizeButton = new Button(pageSizePanel, SWT.RADIO);
        useGlobalPageSizeButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        useGlobalPageSizeButton.setText("Use global setting");
        // Each page-size radio button gets its own listener that receives the dialog;
        // populateFields enables the text only for the custom option.
        useGlobalPageSizeButton.addSelectionListener(new DisableButtonListener(this));

        customPageSizeButton = new Button(pageSizePanel, SWT.RADIO);
        customPageSizeButton.setLayoutData(GridDataBuilder.create().build());
        customPageSizeButton.setText("Use the following value");
        customPageSizeButton.addSelectionListener(new CustomPageSizeListener(this));

        pageSizeText = (Text) WidgetFactory2.TEXT.create(pageSizePanel);
        pageSizeText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.END).grab(true, false).indent(15, -1).build());

        return advancedTab;
    }

    private void createWriteConcernSection(Composite writeConcernTab) {
        Label headerLabel = new Label(writeConcernTab, SWT.NONE);
        headerLabel.setFont(FontFactory.getFont(FontKey.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
        headerLabel.setLayoutData(GridDataBuilder.builder().span(4, 1).build());
        headerLabel.setText("Write concern options");

        Label labelWWriteConcern = new Label(writeConcernTab, SWT.NONE);
        labelWWriteConcern.setText("W:");

        // The combo takes free text as well as presets, which storeFieldValues parses as a number
        // or a string.
        writeConcernWCombo = new Combo(writeConcernTab, SWT.DROP_DOWN);
        writeConcernWCombo.setLayoutData(GridDataBuilder.builder().span(2, 1).build());

        populateWriteConcernPresets();

        SwtUtils.addInfoIcon(writeConcernTab, "Write concern describes the level of acknowledgment requested from MongoDB for write operations to a standalone mongod or to replica sets or to sharded clusters.\n\n" +
                "The w option requests acknowledgment that the write operation has propagated to a specified number of mongod instances or to mongod instances with specified tag.\n\n" +
                "Default value for w is null. Write operations that use this write concern will wait for acknowledgement, using the default write concern configured on the server.");

        Label labelWTimeout = new Label(writeConcernTab, SWT.NONE);
        labelWTimeout.setText("Wtimeout (in ms):");

        wTimeoutText = (Text) WidgetFactory2.TEXT.create(writeConcernTab);
        wTimeoutText.setLayoutData(GridDataBuilder.builder().span(2, 1).build());
        SwtUtils.addInfoIcon(writeConcernTab, "This option specifies a time limit, in milliseconds, for the write concern. " +
                "wtimeout is only applicable for w values greater than 1.");

        Label labelJournal = new Label(writeConcernTab, SWT.NONE);
        labelJournal.setText("Journal:");

        journalCombo = (Combo) WidgetFactory2.COMBO.create(writeConcernTab);
        journalCombo.setLayoutData(GridDataBuilder.builder().span(2, 1).build());
        SwtUtils.addInfoIcon(writeConcernTab, "The j option requests acknowledgment from MongoDB that the write operation has been written to the on-disk journal.");
        // The first item, "select", stands for "no journal setting" and is index 0 in both
        // populateFields and storeFieldValues.
        journalCombo.setItems(new String[]
                {"select", "true", "false"
                });
        journalCombo.select(0);
    }

    /**
     * Fills the label-to-WriteConcern map and the W combo items in the same order, selecting
     * "default" (ACKNOWLEDGED). "0" maps to UNACKNOWLEDGED and "1" to "3" to the fixed W1 to W3
     * concerns.
     */
    private void populateWriteConcernPresets() {
        writeConcernPresets = new LinkedHashMap<>();
        writeConcernPresets.put("default", WriteConcern.ACKNOWLEDGED);
        writeConcernPresets.put("majority", WriteConcern.MAJORITY);
        writeConcernPresets.put("0", WriteConcern.UNACKNOWLEDGED);
        writeConcernPresets.put("1", WriteConcern.W1);
        writeConcernPresets.put("2", WriteConcern.W2);
        writeConcernPresets.put("3", WriteConcern.W3);

        writeConcernWCombo.setItems((String[]) writeConcernPresets.keySet().toArray(new String[0]));
        writeConcernWCombo.select(0);
    }

    /**
     * While a background task runs, passing false disables both buttons. Save is re-enabled only
     * when both the dialog is enabled and the form is valid.
     */
    protected void updateButtonState(boolean dialogEnabled) {
        Button ok = getButton(IDialogConstants.OK_ID);
        if(!SwtUtils.isNullOrDisposed(ok))
            ok.setEnabled(isFormValid() && dialogEnabled);

        if(!SwtUtils.isNullOrDisposed(testConnectionButton))
            testConnectionButton.setEnabled(dialogEnabled);
    }

    /**
     * A null source is ignored. Otherwise the members list is refilled in place, not replaced, so
     * the viewer's input list stays the same object.
     */
    public void setMembersFrom(OpenConnection source) {
        if(null != source) {
            members.clear();
            members.addAll(source.getMembers());
            Collections.sort(members);
            membersViewer.refresh(true);
        }
    }

    public void setServerFrom(OpenConnection source) {
        // The replica set name field is changed only when the source has a non-null name.
        if (source == null || source.getReplicaSetName() == null) {
            return;
        }
        replicaSetNameText.setText(source.getReplicaSetName());
    }

    /**
     * Each control is checked with isAlive before it is toggled, so calls after some controls are
     * disposed only touch the remaining ones.
     */
    private void setMembersEnabled(boolean enabled) {
        if(SwtUtils.isAlive(membersViewer.getList())) {
            membersViewer.getList().setEnabled(enabled);
        }
        if (SwtUtils.isAlive(addMemberButton)) {
            addMemberButton.setEnabled(enabled);
        }
        if (SwtUtils.isAlive(removeMemberButton)) {
            removeMemberButton.setEnabled(enabled);
        }
        if (SwtUtils.isAlive(discoverButton)) {
            discoverButton.setEnabled(enabled);
        }
    }

    public void openUri(final String uri) {
        // Only the dialog title changes; the URI is not parsed here.
        setDialogTitle(uri);
    }

    protected void showError(Exception error) {
        DialogUtils.showError(getShell(), "Error", error);
    }

    /**
     * Returns a new progress dialog parented to this dialog's shell on every call.
     */
    protected ProgressTrackerDialog createHelper() {
        return new ProgressTrackerDialog(getShell());
    }

    public void setOkValidator(Supplier okValidator) {
        this.okValidator = okValidator;
    }

    /**
     * Returns the live folderNames list, which setFolderNames and resolveFolders change in place.
     */
    @Override
    public List getFolders() {
        return folderNames;
    }
}
