package t3.eldanex.gui.onboarding;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.ai.AiHelperState;
import t3.eldanex.mongodb.app.AppDataStore;
import t3.eldanex.mongodb.app.MongoDeployment;
import app.utils.AppInfo;
import app.utils.CloseEvent;
import app.utils.FileType;
import app.utils.Platform;
import app.utils.SearchableTab;
import app.utils.UniqueNames;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionSource;
import app.utils.connman.ConnectionStringCodec;
import t3.utils.connman.store.ConnectionFileStore;
import t3.utils.connman.store.CryptoConnectionStore;
import app.utils.gui.ClosableTabContainer;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.UnsavedChoice;
import t3.utils.gui.collectionview.prefs.CryptoKeyStoreCallback;
import t3.utils.gui.collectionview.prefs.KeyStoreSettingsPage;
import t3.utils.gui.collectionview.prefs.TypePairCallback;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.keystore.KeyStore;
import t3.utils.keystore.KeyStoreMode;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.TabContext;
import t3.utils.state.StatefulFactory;
import t3.utils.widgets.FileDialogWrapper;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.CloseConfirmable;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;

public class WelcomeTab extends AbstractTabContent implements SearchableTab, ClosableTabContainer, CloseConfirmable {

    private final Browser browser;
    /**
     * The single live tab, set by getOrCreate and the factory constructor and cleared by the
     * dispose listener; currentTabItem reads it.
     */
    private static WelcomeTab instance;
    ConnectionManager connectionManager = ConnectionManager.getInstance();
    /**
     * Connections read by the load import action; each load appends to them, and finish keeps only
     * those whose ids were confirmed.
     */
    List<Connection2> importedConnections;
    /**
     * Null until the page sends a confirm action, and while null finish stores no imported
     * connection; an empty list makes finish drop every imported connection.
     */
    private List<UUID> confirmedIds;
    private boolean connectImportedAfter = true;
    private List<Connection2> addedConnections = new ArrayList<>();
    private boolean connectAddedAfter = true;
    /**
     * Null until the page picks a key store; while it is null, finish leaves the key store as it
     * is.
     */
    private KeyStoreMode keyStoreMode;
    /**
     * Text after cryptographic/ in the key store action; finish uses it as the password for the
     * new cryptographic key store.
     */
    private String cryptoKeyId;
    /**
     * Set by finish so that confirmClose no longer warns about losing choices.
     */
    private boolean finished = false;
    private static final String CONFIG_KEY = "OnboardingTab";

    /**
     * Creates a tab only when none is live, so repeated calls return the same tab and initialize
     * runs only for a new one. Throws SWTError when the Browser cannot be created.
     */
    public static WelcomeTab getOrCreate(final Composite parent) throws SWTError {
        if (instance == null) {
            instance = new WelcomeTab(parent);
            instance.initialize();
        }
        return instance;
    }

    /**
     * Used when the factory rebuilds the tab; the parent comes from the context parameter named
     * parent, and the new tab becomes the static instance.
     */
    WelcomeTab(WelcomeTabFactory factory, final TabContext context) {
        this((Composite) context.getParam("parent"));
        instance = this;
    }

    private WelcomeTab(final Composite parent) throws SWTError {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().build());
        setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));
        try {
            browser = new Browser(this, SWT.NONE);
        } catch (SWTError e) {
            Logger.error(e, "Failed to initialize the Browser for Welcome Page");
            dispose();
            throw e;
        }

        if (ThemeSettings.INSTANCE.isDeferredLoad()) {
            // wait with showing the Browser until the content (html, css) is set to avoid screen flashing
            browser.setVisible(false);
        }
        browser.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        // Java to JavaScript
        browser.setJavascriptEnabled(true);

        // Closing the browser along with the tab and clearing the static instance lets the next
        // getOrCreate build a fresh tab.
        this.addDisposeListener((DisposeEvent disposeEvent) -> {
            browser.close();
            instance = null;
        });

        // Disable the Browser's default context menu
        browser.addMenuDetectListener((MenuDetectEvent event) -> {
            event.doit = false;
        });

        // JavaScript to Java
        new ScriptFunction(this, browser, "executeOnLoad");

        // Open links in the default browser
        browser.addLocationListener(new BrowserLocationListener(this));

        // The page is loaded last, after the location listener is attached, so navigations from
        // the first page are already handled.
        loadPage();
    }

    /**
     * Hands the address to the operating system's default program; any failure is only logged.
     */
    final void openLink(String url) {
        try {
            Program.launch(url);
        } catch (Exception e) {
            Logger.error(e, "Failed to open a link from the quickstart page.");
        }
    }

    /**
     * Queues the script for the UI thread with asyncExec, so any handler can call it without
     * blocking. It returns at once when the tab or its display is disposed. The browser is checked
     * again inside the task because it may be disposed before the task runs.
     */
    final void runScript(String script) {
        if (isDisposed()) {
            return;
        }
        Display d = getDisplay();
        if (d.isDisposed()) {
            return;
        }
        d.asyncExec(() -> {
            try {
                if (SwtUtils.isDisposed(browser)) {
                    return;
                }
                // The script is evaluated only once the loaded page text contains the
                // executeOnLoad(); call, so scripts sent before the page is set are dropped. With
                // deferred loading, this is also the point where the hidden browser is shown.
                if (StringUtils.isNotEmpty(browser.getText()) && browser.getText().contains("executeOnLoad();")) {
                    browser.evaluate(script);
                    if (ThemeSettings.INSTANCE.isDeferredLoad()) {
                        // wait with showing the Browser until the content (html, css) is set to avoid screen flashing
                        browser.setVisible(true);
                    }
                }
            } catch (Exception e) {
                // Any failure from evaluate ends in a dialog that offers to turn off the what's
                // new tab.
                showScriptError(e);
            }
        });
    }

    /**
     * Logs the failure, then asks whether to disable the show what's new preference; a yes saves
     * it at once.
     */
    private void showScriptError(final Throwable t) {
        Logger.error(t, "interaction with the browser component has failed.");
        if (DialogUtils.confirmYesNo(getShell(), "Welcome Page Error",
                "An error has been encountered in attempting to display the What's new Page. If this error happens repeatedly, you may wish to disable the Show What's new tab by deselecting the \"Show What's new tab after updating " + AppInfo.getName() + "\" option in the 'Online' tab in Preferences.\n\nWould you like to disable the \"Show What's new tab after updating " + AppInfo.getName() + "\" option now?")) {
            AppPreferences.getInstance().setShowWhatsNew(false);
            AppPreferences.getInstance().save();
        }
    }

    /**
     * Selects the page's first step: with keyStore true it appends startingStep(0);, otherwise
     * startingStep(1);.
     */
    final void startingStep(StringBuilder script, boolean keyStore) {
        script.append("startingStep(" + (keyStore ? "0" : "1") + ");");
    }

    final void setStepNumbers(StringBuilder script) {
        script.append("setStepNumbers();");
    }

    final void setKeyboardNavigation(StringBuilder script) {
        script.append("setKeyboardNavigation();");

    }

    /**
     * Builds one JavaScript call whose array holds one object per imported connection. Names and
     * sources are escaped for ECMAScript, so quotes cannot end the single-quoted literals, and a
     * missing or blank source is shown as the application name. With two connections the text is
     * updateImportedConnections([{...},{...}]); and with none it is
     * updateImportedConnections([]);.
     */
    final void updateImportedConnections(StringBuilder script) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("updateImportedConnections([");
        for (Connection2 connection : importedConnections) {
            ConnectionSource source = connection.getSource();
            String importedFrom = source != null ? source.getSourceName().trim() : "";
            buffer.append(String.format("{guid:'%s', title:'%s', source: '%s'},",
                    connection.getId().toString(),
                    StringEscapeUtils.escapeEcmaScript(connection.getName()),
                    StringEscapeUtils.escapeEcmaScript(importedFrom.isEmpty() ? AppInfo.getName() : importedFrom)));
        }
        // Drops the comma after the last object; an empty list has no comma, and cutting a
        // character there would remove the opening bracket.
        if (!importedConnections.isEmpty()) {
            buffer.setLength(buffer.length() - 1);
        }
        buffer.append("]);");
        script.append(buffer);
    }

    final void handleImportAction(String action) {
        switch (action) {
            case "connectafter/true":
                connectImportedAfter = true;
                break;
            case "connectafter/false":
                connectImportedAfter = false;
                break;
            case "load":
                FileType[] fileTypes = { FileType.CONNECTION_URI_FILES, FileType.TEXT_FILES, FileType.ALL_FILES };
                File file;
                file = new FileDialogWrapper(getShell(), "Import connections from file...")
                        .withFileTypes(fileTypes)
                        .open();
                // A null file means the dialog was cancelled, so nothing changes.
                if (file == null) {
                    return;
                }
                String source = null;
                try {
                    // The file is read in the platform default charset; a read failure leaves
                    // source null, which is reported to the user below.
                    source = Files.readString(file.toPath(), Charset.defaultCharset());
                } catch (IOException e) {
                    Logger.error("Unable to read URI connections file");
                }
                String errorMessage = null;
                if (source == null) {
                    errorMessage = "An error has occurred while loading the file.";
                } else if (source.length() > 1048576) {
                    errorMessage = "The connection string is too long.";
                }
                if (errorMessage != null) {
                    final String message = errorMessage;
                    SwtUtils.runIfAvailable(getShell(), () -> MessageDialog.openInformation(getShell(), "Import Connections", message));
                    return;
                }
                // Only the key of each parsed pair is kept, as a Connection2. New connections are
                // appended to those from earlier loads before the page list is redrawn.
                List<Pair> connections = ConnectionStringCodec.parseConnectionStrings(source);
                for (Pair pair : connections) {
                    importedConnections.add((Connection2) pair.getKey());
                }
                StringBuilder buffer = new StringBuilder();
                updateImportedConnections(buffer);
                runScript(buffer.toString());
                break;
            default:
                // Any other text is taken as confirm/ followed by comma-separated ids, with the
                // prefix cut by length alone. Two ids joined by a comma give a list of two UUIDs,
                // and a malformed id makes UUID.fromString throw.
                String importedIds = action.substring("confirm/".length());
                if (importedIds.isEmpty()) {
                    confirmedIds = new ArrayList<>();
                } else {
                    confirmedIds = Arrays.stream(importedIds.split(",")).map(s -> UUID.fromString(s)).toList();
                }
                break;
        }
    }

    /**
     * Builds the call that redraws the added connections. With none it is
     * updateAddedConnections(); with no arguments. Otherwise it passes an array holding each guid,
     * the escaped title and url, and isRemote, which is always false.
     */
    final void updateAddedConnections(StringBuilder script) {
        StringBuilder buffer = new StringBuilder();
        if (addedConnections.isEmpty()) {
            buffer.append("updateAddedConnections();");
        } else {
            buffer.append("updateAddedConnections([");
            for (Connection2 connection : addedConnections) {
                buffer.append(String.format("{guid:'%s', title:'%s', url: '%s', isRemote: %s},",
                        connection.getId().toString(),
                        StringEscapeUtils.escapeEcmaScript(connection.getName()),
                        StringEscapeUtils.escapeEcmaScript(String.valueOf(connection.getUrl())),
                        "false"));
            }
            if (!addedConnections.isEmpty()) {
                buffer.setLength(buffer.length() - 1);
            }
            buffer.append("]);");
        }
        script.append(buffer);
    }

    final void handleConnectionsAction(String action) {
        switch (action) {
            case "connectafter/true":
                connectAddedAfter = true;
                break;
            case "connectafter/false":
                connectAddedAfter = false;
                break;
            case "addremote":
                // The selection dialog runs only if the tab is still available; a null selection
                // leaves the list unchanged.
                SwtUtils.runIfAvailable(this, () -> {
                    Connection2 connection = connectionManager.selectRemoteConnection();
                    if (connection != null) {
                        addedConnections.add(connection);
                        StringBuilder buffer = new StringBuilder();
                        updateAddedConnections(buffer);
                        runScript(buffer.toString());
                    }
                });
                break;
            default:
                // remove/<guid> deletes the first connection with that id; the loop stops right
                // after removing, so the list is not iterated after it changes.
                if (action.startsWith("remove")) {
                    String guid = action.substring("remove/".length());
                    for (Connection2 connection : addedConnections) {
                        if (guid.equals(connection.getId().toString())) {
                            addedConnections.remove(connection);
                            break;
                        }
                    }
                } else if (action.startsWith("edit")) {
                    String guid = action.substring("edit/".length());
                    for (Connection2 connection : addedConnections) {
                        if (guid.equals(connection.getId().toString())) {
                            Connection2 edited = connectionManager.editConnection(connection);
                            if (edited != null) {
                                int index = addedConnections.indexOf(connection);
                                addedConnections.set(index, edited);
                                StringBuilder buffer = new StringBuilder();
                                updateAddedConnections(buffer);
                                runScript(buffer.toString());
                            }
                            break;
                        }
                    }
                }
                // Runs for remove, edit and unrecognised actions, so a successful edit redraws the
                // list twice.
                StringBuilder buffer = new StringBuilder();
                updateAddedConnections(buffer);
                runScript(buffer.toString());
                break;
        }
    }

    final void handleKeyStoreAction(String action) {
        switch (action) {
            case "default":
                keyStoreMode = KeyStoreMode.DefaultKeyStore;
                break;
            default:
                keyStoreMode = KeyStoreMode.PrivateKeyStore;
                cryptoKeyId = action.substring("cryptographic/".length());
                break;
        }
    }

    /**
     * Makes the names unique among the given connections only, with no reserved names. It writes
     * them back by position, so it relies on makeUnique returning one name per input in input
     * order.
     */
    private void assignUniqueNames(List<Connection2> connections) {
        List<String> names = UniqueNames.makeUnique(connections.stream().map(c -> c.getName()).collect(Collectors.toList()), Collections.emptyList());
        for (int i = 0; i < connections.size(); i++) {
            connections.get(i).setName(names.get(i));
        }
    }

    /**
     * Applies the recorded choices in a fixed order: imported connections are stored first, then
     * added ones, then the key store is switched. Connections are opened only after the switch.
     */
    public void finish() {
        finished = true;
        if (confirmedIds != null && CollectionUtils.isNotEmpty(importedConnections)) {
            // Keeps only confirmed connections, then appends the current date in default date
            // style to each name, so Local becomes Local - imported on followed by the date,
            // before the names are made unique.
            importedConnections.removeIf(c -> !confirmedIds.contains(c.getId()));
            importedConnections.forEach(c -> c.setName(MessageFormat.format("{0} - imported on {1,date}", c.getName(), new Date())));
            assignUniqueNames(importedConnections);

            // Connections are stored in one replaceAll call keyed by id; Collectors.toMap throws
            // IllegalStateException if two connections share an id.
            ConnectionManager.getInstance().getStorage().getStore().replaceAll(importedConnections.stream().collect(Collectors.toMap(c -> c.getId(), Function.identity())));
            AppPreferences.getInstance().setImportDone(true);
        }

        if (CollectionUtils.isNotEmpty(addedConnections)) {
            assignUniqueNames(addedConnections);
            ConnectionManager.getInstance().getStorage().getStore().replaceAll(addedConnections.stream().collect(Collectors.toMap(c -> c.getId(), Function.identity())));
        }

        if (keyStoreMode == KeyStoreMode.DefaultKeyStore) {
            // The switch happens only when the current key store is not already the default one.
            if (KeyStore.current().getMode() != KeyStoreMode.DefaultKeyStore) {
                // Switch to default key store
                KeyStore oldKeyStore = KeyStore.current();
                KeyStore newKeyStore = KeyStore.getDefault();
                // Each converter runs even if an earlier one fails; every failure is logged and
                // shown, and the password conversion still follows.
                for (TypePairCallback callback : KeyStoreSettingsPage.defaultKeyStoreConverters) {
                    try {
                        callback.handle(oldKeyStore, newKeyStore);
                    } catch (Exception e) {
                        Logger.error(e);
                        DialogUtils.showError(getShell(), "Switch to Default Key Store", e);
                    }
                }

                convertPasswords(oldKeyStore, newKeyStore);

                // Reset the key store
                KeyStore.reset();
            }
        } else if (keyStoreMode == KeyStoreMode.PrivateKeyStore) {
            // Convert connection files to cryptographic store
            boolean convert = true;

            KeyStore oldKeyStore = KeyStore.current();
            ConnectionFileStore fileStore = new ConnectionFileStore(false);
            CryptoConnectionStore cryptoStore = new CryptoConnectionStore();

            // The user is asked only when either store already holds connection files; with none,
            // conversion goes ahead without a question.
            if (fileStore.hasFiles() || cryptoStore.hasFiles()) {
                convert = DialogUtils.askRememberedYesNo(getShell(),
                        "Switch to Cryptographic Key Store",
                        "Please note that to secure your data, " + AppInfo.getName() + " will delete all old connection files when you switch to the new cryptographic key store. All saved connections will remain in the Connection Manager. However, once you have switched to the new cryptographic key store, if you downgrade to an older " + AppInfo.getName() + " version that does not support this feature, " + AppInfo.getName() + " will lose all of your connections.",
                        "Switch");
            }

            if (convert) {
                try {
                    // KeyStore.current() is still the old store here, because convertPasswords is
                    // what activates the new one. Callbacks are chosen by the old mode: master
                    // password listeners when leaving the default store, crypto converters
                    // otherwise. Any exception skips the rest of the switch and shows an error.
                    KeyStore newKeyStore = KeyStore.fromPassword(cryptoKeyId.toCharArray());
                    if (oldKeyStore.getMode() == KeyStoreMode.DefaultKeyStore) {
                        for (TypePairCallback listener : KeyStoreSettingsPage.masterPasswordListeners) {
                            listener.handle(KeyStore.current(), newKeyStore);
                        }
                    } else {
                        for (CryptoKeyStoreCallback converter : KeyStoreSettingsPage.cryptoKeyStoreConverters) {
                            converter.handle(KeyStore.current(), newKeyStore);
                        }
                    }
                    convertPasswords(oldKeyStore, newKeyStore);
                } catch (Exception e) {
                    Logger.error(e);
                    DialogUtils.showError(getShell(), "Master Password", "Failed to create key store with new master password.", e);
                }
            }
        }

        // Each connection is opened with ConnectionAction.CONNECT only while the matching
        // connect-after flag is true, which is its starting value.
        if (connectImportedAfter) {
            for (final Connection2 connectionInfo : importedConnections) {
                getMongoContext().openConnection(connectionInfo, true, ConnectionAction.CONNECT);
            }
        }

        if (connectAddedAfter) {
            for (final Connection2 connectionInfo : addedConnections) {
                getMongoContext().openConnection(connectionInfo, true, ConnectionAction.CONNECT);
            }
        }

        // No longer tracking unsaved changes.
        currentTabItem().setDirty(false);
    }

    /**
     * Moves the stored secrets from the old key store to the new one. Both connection stores
     * convert their passwords, and active operations are cleared and the AI helper state converted
     * before the new store is activated. The preferences then record the new mode, convert their
     * own password store and are saved.
     */
    private void convertPasswords(KeyStore oldKeyStore, KeyStore newKeyStore) {
        ConnectionFileStore fileStore = new ConnectionFileStore(getShell(), false);
        CryptoConnectionStore cryptoStore = new CryptoConnectionStore(getShell());
        fileStore.convertPasswords(oldKeyStore, newKeyStore);
        cryptoStore.convertPasswords(oldKeyStore, newKeyStore);

        ActiveOperationRegistry.clearAll();
        AiHelperState.convertPasswords(oldKeyStore, newKeyStore);

        // Update the key store related settings
        KeyStore.activate(newKeyStore);
        AppPreferences.getInstance().setKeyStoreMode(newKeyStore.getMode());
        AppPreferences.getInstance().getPasswordStore().convertPasswords(oldKeyStore, newKeyStore);
        AppPreferences.getInstance().save();

        // Complete the migration
        if (newKeyStore.getMode() == KeyStoreMode.PrivateKeyStore) {
            // Migration is finalised only for a cryptographic key store, after the new store is
            // active and recorded in the preferences.
            fileStore.finalizeMigration();
            cryptoStore.finalizeMigration();
        }
    }

    public AppDataStore getMongoContext() {
        return AppWindow.getInstance().getDataStore();
    }

    /**
     * Reads the bundled HTML template and replaces its {{STYLING}} and {{OS_STYLING}} placeholders
     * with stylesheet text; any failure is only logged, which leaves the browser without content.
     */
    private void loadPage() {
        try (InputStream input = WelcomeTab.class.getResourceAsStream("/t3/eldanex/onboarding/index.html")) {
            String templateHtml = IOUtils.toString(input, StandardCharsets.UTF_8);

            Map<String, String> parameters = new HashMap<>();
            parameters.put("STYLING", getThemeStyles());
            parameters.put("OS_STYLING", getOsStyles());
            String content = StringSubstitutor.replace(templateHtml, parameters, "{{", "}}");

            if (!SwtUtils.isDisposed(browser)) {
                browser.setText(content);
            }
        } catch (Exception e) {
            Logger.error(e, "Unable to initialize welcome page.");
        }
    }

    /**
     * Picks the dark or native stylesheet according to the current theme and returns its text.
     */
    private String getThemeStyles() throws IOException {
        String name = ThemeSettings.INSTANCE.isDarkTheme() ? "/t3/eldanex/onboarding/styles/dark-theme.css" : "/t3/eldanex/onboarding/styles/native-theme.css";
        try (InputStream input = WelcomeTab.class.getResourceAsStream(name)) {
            return IOUtils.toString(input, StandardCharsets.UTF_8);
        }
    }

    private String getOsStyles() throws IOException {
        // OS specific styles are only used with the dark theme
        if (ThemeSettings.INSTANCE.isDarkTheme()) {
            String name = Platform.isMac() ? "/t3/eldanex/onboarding/styles/os-style-mac.css" : "/t3/eldanex/onboarding/styles/os-style-default.css";
            try (InputStream input = WelcomeTab.class.getResourceAsStream(name)) {
                return IOUtils.toString(input, StandardCharsets.UTF_8);
            }
        }
        // Without the dark theme, the OS_STYLING placeholder is replaced with nothing.
        return "";
    }

    @Override
    public boolean setFocus() {
        super.setFocus();
        if (!SwtUtils.isDisposed(browser)) {
            browser.setFocus();
        }
        return true;
    }

    @Override
    public boolean isDuplicable() {
        return false;
    }

    /**
     * Returns null when no welcome tab is live.
     */
    public static ContainerTabItem currentTabItem() {
        if (instance == null) {
            return null;
        }
        return instance.getTabItem();
    }

    @Override
    public CTabFolder getTabFolder() {
        return null;
    }

    /**
     * Disposes the welcome tab.
     */
    @Override
    public void dispose() {
        // On application shutdown these steps are skipped, and only the widget is disposed.
        if (!AppWindow.getInstance().isClosing()) {
            // The tab is closed while the application keeps running, so it is not opened again
            // after the next application start.
            AppPreferences.getInstance().setWelcomeClosed(true);
            AppPreferences.getInstance().save();

            AppWindow appWindow = AppWindow.getInstance();
            if (MongoDeployment.currentDeployment() != appWindow.getLifecycle().getState()) {
                appWindow.getLifecycle().stop();
            }
        }
        super.dispose();
    }

    /**
     * Asks for confirmation only while the choices are still unapplied and something would be
     * lost: a confirmed import, an added connection or a cryptographic key store choice.
     */
    @Override
    public void confirmClose(CloseEvent event) {
        if (!finished && (!CollectionUtils.isEmpty(confirmedIds) || !CollectionUtils.isEmpty(addedConnections) || keyStoreMode == KeyStoreMode.PrivateKeyStore)) {
            List<UnsavedChoice> choices = Lists.newArrayList();
            String title = event.multipleTabs ? "Close " + event.tabCount + " tabs" : "Close tab";
            String content = "All connections imported, connections added, and cryptographic keys changes made in the Welcome tab will be lost.\nAre you sure you want to proceed?";

            int index;
            // Closing several tabs adds a Discard All button; in both dialogs the default button
            // is index 1, Cancel.
            if (event.multipleTabs) {
                choices.add(UnsavedChoice.DISCARD);
                choices.add(UnsavedChoice.CANCEL);
                choices.add(UnsavedChoice.DISCARD_ALL);
                index = DialogUtils.showDiscardDialog(getShell(),
                        title,
                        content,
                        MessageDialog.QUESTION, choices.stream().map(choice -> choice.getButtonText()).toArray(i -> new String[i]), 1);
            } else {
                choices.add(UnsavedChoice.DISCARD);
                choices.add(UnsavedChoice.CANCEL);
                index = DialogUtils.showDialog(getShell(),
                            title,
                            content,
                            MessageDialog.QUESTION,
                            choices.stream().map(choice -> choice.getButtonText()).toArray(i -> new String[i]),
                            1);
            }

            // An index outside the choices, such as -1 from a dialog closed without a button,
            // cancels the close. Discard sets discardChanges to false, Discard All sets it to
            // true, and Cancel cancels.
            if (index < 0 || index >= choices.size()) { // dialog closed => fallback to cancel
                Logger.error("Unexpected value: " + index);
                event.cancelled = true;
            } else if (index == choices.indexOf(UnsavedChoice.DISCARD)) {
                event.discardChanges = false;
            } else if (index == choices.indexOf(UnsavedChoice.DISCARD_ALL)) {
                event.discardChanges = true;
            } else {
                event.cancelled = true;
            }
        }
    }

    public WelcomeTabFactory newFactory() {
        return new WelcomeTabFactory();
    }

    @Override
    public StatefulFactory getFactory() {
        return newFactory();
    }

    /**
     * The tab keeps no values of its own across sessions: its saved state is its factory, which
     * builds it again when the session is restored.
     */
    @Override
    public StatefulFactory saveState() {
        return getFactory();
    }
}
