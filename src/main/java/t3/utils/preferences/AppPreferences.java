package t3.utils.preferences;

import t3.eldanex.gui.reschema.MongoSettings;
import t3.utils.options.ScanMode;
import java.io.IOException;
import java.net.Proxy;
import java.util.Base64;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

import org.bson.UuidRepresentation;

import app.utils.AppDataLocations;
import app.utils.docsview.DocsViewSettings;
import app.utils.docsview.ViewMode;
import t3.utils.connman.aihelper.AiHelperOptions;
import t3.utils.connman.aihelper.AiHelperAccount;
import t3.utils.connman.aihelper.AiModel;
import t3.utils.gui.updatelabels.ColorSettings;
import t3.utils.keystore.KeyStore;
import t3.utils.keystore.KeyStoreMode;
import t3.utils.keystore.dialog.KeyStoreManager;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.security.secrets.ProtectedPassword;
import t3.utils.prefs.WindowSettings;
import app.utils.proxy.ProxyParameters;
import app.utils.proxy.ProxyProtocol;
import t3.common.network.proxy.ProxyMode;
import t3.utils.connman.aihelper.Temperature;
import t3.utils.exec.ShellLocator;
import t3.utils.export.ExportFormat;
import t3.utils.exec.ShellResolver;
import t3.utils.exec.ShellVersion;
import t3.utils.gui.theming.Theme;
import t3.utils.settings.DateFormat;
import t3.utils.settings.DefaultView;
import t3.utils.views.ViewLayout;
import t3.utils.settings.IdType;
import t3.utils.settings.PrefKey;
import t3.utils.tools.ToolFactory;
import t3.utils.tools.ToolSpec;
import t3.utils.tools.ToolVersion;

/**
 * The user's settings. They are kept as text values in a properties file in the user's settings
 * folder (see AppDataLocations); {@link #save()} writes them and tells the listeners which keys
 * have changed since the last save.
 */
public class AppPreferences implements MongoSettings {

	private static final String FILE_NAME = "preferences.properties";

	private static AppPreferences instance;

	private final Path file;
	private final Properties values = new Properties();
	private final Set<String> changedKeys = new LinkedHashSet<>();
	private final List<PreferenceListener> listeners = new CopyOnWriteArrayList<>();
	private final UUID sessionKey = UUID.randomUUID();
	private final Map<Object, Object> bannerVersions = new ConcurrentHashMap<>();
	private final Store store = new Store("store.");
	private final Store rememberedChoices = new Store("choice.");
	private final Store paneSizes = new Store("sizes.");
	private final WindowSettings windowSettings = new WindowSettings();
	private final DocsViewSettings viewSettings = new DocsViewSettings();
	private final DocsViewSettings collectionSettings = new DocsViewSettings();

	private AppPreferences(Path file) {
		this.file = file;
		load();
	}

	/**
	 * The settings of the user, loaded from the settings folder on first use.
	 */
	public static synchronized AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences(AppDataLocations.resolve(FILE_NAME));
		}
		return instance;
	}

	private void load() {
		if (file == null || !Files.isRegularFile(file)) {
			return;
		}
		try (InputStream in = Files.newInputStream(file)) {
			values.load(in);
		} catch (IOException e) {
			Logger.error(e, "Could not read the preferences from {}", file);
		}
	}

	/**
	 * Writes the settings to the file and tells the listeners the keys changed since the last save.
	 */
	public void save() {
		if (file != null) {
			try (OutputStream out = Files.newOutputStream(file)) {
				values.store(out, "Preferences");
			} catch (IOException e) {
				Logger.error(e, "Could not write the preferences to {}", file);
			}
		}
		Set<String> keys;
		synchronized (changedKeys) {
			keys = new LinkedHashSet<>(changedKeys);
			changedKeys.clear();
		}
		if (!keys.isEmpty()) {
			for (PreferenceListener listener : listeners) {
				listener.preferencesChanged(keys);
			}
		}
	}

	public void addListener(PreferenceListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PreferenceListener listener) {
		listeners.remove(listener);
	}

	// ----- typed access to the stored values -----

	private String getString(String key, String defaultValue) {
		return values.getProperty(key, defaultValue);
	}

	/**
	 * @return the stored variant of the given preference, or its default while none is stored
	 */
	public String getString(PreferenceKey key) {
		return getString(key.getKey(), key.getDefaultValue());
	}

	private void put(String key, Object value) {
		String text = value == null ? null : String.valueOf(value);
		String old = values.getProperty(key);
		if (text == null) {
			values.remove(key);
		} else {
			values.setProperty(key, text);
		}
		if (text == null ? old != null : !text.equals(old)) {
			synchronized (changedKeys) {
				changedKeys.add(key);
			}
		}
	}

	private boolean getBoolean(String key, boolean defaultValue) {
		String v = values.getProperty(key);
		return v == null ? defaultValue : Boolean.parseBoolean(v);
	}

	private int getInt(String key, int defaultValue) {
		String v = values.getProperty(key);
		try {
			return v == null ? defaultValue : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private long getLong(String key, long defaultValue) {
		String v = values.getProperty(key);
		try {
			return v == null ? defaultValue : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private <E extends Enum<E>> E getEnum(String key, Class<E> type, E defaultValue) {
		String v = values.getProperty(key);
		if (v == null) {
			return defaultValue;
		}
		try {
			return Enum.valueOf(type, v);
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	// ----- settings -----

	public boolean isAdvancedVisibleByDefault() {
		return getBoolean("advancedVisible", false);
	}

	public boolean isAiHelperEnabled() {
		return getBoolean("aiHelperEnabled", true);
	}

	public boolean isAllowMultipleTabs() {
		return getBoolean("allowMultipleTabs", true);
	}

	/** Whether the result tabs of earlier map-reduce runs stay open when a new run starts. */
	public boolean isRetainTabs() {
		return getBoolean("retainTabs", false);
	}

	public boolean isAlwaysShowDatabaseInTabs() {
		return getBoolean("showDbInCollectionTabs", false);
	}

	public boolean isShowDbInCollectionTabs() {
		return getBoolean("showDbInCollectionTabs", false);
	}

	public boolean isAutoCompleteBrackets() {
		return getBoolean("autoCompleteBrackets", true);
	}

	public boolean isAutoExecuteQuery() {
		return getBoolean("autoExecuteQuery", true);
	}

	/** Whether a new IntelliShell tab runs its default query (Preferences > IntelliShell). */
	public boolean isAutoExecuteShellQuery() {
		return getBoolean("autoExecuteShellQuery", true);
	}

	public boolean isAutoExpandFirstDocument() {
		return getBoolean("autoExpandFirstDocument", true);
	}

	public boolean isAutoProposals() {
		return getBoolean("autoProposals", true);
	}

	public boolean isAutoSuggestByDefault() {
		return getBoolean("autoSuggest", true);
	}

	public boolean isCloseWithoutPrompt() {
		return getBoolean("closeWithoutPrompt", false);
	}

	public boolean isCollectionHistoryEnabled() {
		return getBoolean("collectionHistoryEnabled", false);
	}

	public boolean isFieldNameProposalsEnabled() {
		return getBoolean("autoProposals", true);
	}

	public boolean isOpenQueryBuilderInNewTab() {
		return getBoolean("openQueryBuilderInNewTab", false);
	}

	public boolean isProxyEnabled() {
		return getBoolean("proxyEnabled", false);
	}

	public boolean isPurgeByAge() {
		return getBoolean("purgeByAge", false);
	}

	public boolean isPurgeHistoryByDateLimitEnabled() {
		return getBoolean("purgeByAge", false);
	}

	public boolean isPurgeBySize() {
		return getBoolean("purgeBySize", false);
	}

	public boolean isPurgeHistoryBySizeLimitEnabled() {
		return getBoolean("purgeBySize", false);
	}

	public boolean isQueryBuilderShown() {
		return getBoolean("queryBuilderShown", true);
	}

	public boolean isQueryBuilderShownByDefault() {
		return getBoolean("queryBuilderShown", true);
	}

	public boolean isQuickstartEnabled() {
		return getBoolean("quickstartEnabled", true);
	}

	public boolean isRecordDeletion() {
		return getBoolean("recordDeletion", true);
	}

	public boolean isRecordUpdate() {
		return getBoolean("recordUpdate", true);
	}

	public boolean isResourcesPaneOpen() {
		return getBoolean("resourcesPaneOpen", true);
	}

	public boolean isSchemaSamplingEnabled() {
		return getBoolean("schemaSamplingEnabled", true);
	}

	public boolean isShowAllEmbeddedFields() {
		return getBoolean("showAllEmbeddedFields", false);
	}

	public boolean isShowDatabaseInTitle() {
		return getBoolean("showDatabaseInTitle", true);
	}

	public boolean isShowFullTitle() {
		return getBoolean("showFullTitle", false);
	}

	public boolean isShowRoles() {
		return getBoolean("showRoles", true);
	}

	public boolean isShowStoredFunctions() {
		return getBoolean("showStoredFunctions", true);
	}

	public boolean isShowUsers() {
		return getBoolean("showUsers", true);
	}

	public boolean isSortEnabled() {
		return getBoolean("sortEnabled", false);
	}

	public boolean isSortKeysAlphabetically() {
		return getBoolean("sortKeysAlphabetically", false);
	}

	public boolean isSsoEnabled() {
		return getBoolean("ssoEnabled", false);
	}

	public boolean isTrackActiveTab() {
		return getBoolean("trackActiveTab", false);
	}

	public boolean getDefaultFlag() {
		return getBoolean("defaultFlag", false);
	}

	public boolean getToolbarShowLabels() {
		return getBoolean("toolbarShowLabels", true);
	}

	public boolean shouldDeleteLicenseFile() {
		return getBoolean("deleteLicenseFile", false);
	}

	public void setAdvancedVisible(boolean value) {
		put("advancedVisible", value);
	}

	public void setAiHelperEnabled(boolean value) {
		put("aiHelperEnabled", value);
	}

	public void setAllowMultipleTabs(boolean value) {
		put("allowMultipleTabs", value);
	}

	public void setRetainTabs(boolean value) {
		put("retainTabs", value);
	}

	public void setAlwaysShowDatabaseInTabs(boolean value) {
		put("showDbInCollectionTabs", value);
	}

	public void setAutoCompleteBrackets(boolean value) {
		put("autoCompleteBrackets", value);
	}

	public void setAutoExecuteQuery(boolean value) {
		put("autoExecuteQuery", value);
	}

	public void setAutoExecuteShellQuery(boolean value) {
		put("autoExecuteShellQuery", value);
	}

	public void setAutoExpandFirstDocument(boolean value) {
		put("autoExpandFirstDocument", value);
	}

	public void setAutoProposals(boolean value) {
		put("autoProposals", value);
	}

	public void setAutoSuggest(boolean value) {
		put("autoSuggest", value);
	}

	public void setCollectionHistoryEnabled(boolean value) {
		put("collectionHistoryEnabled", value);
	}

	public void setImportDone(boolean value) {
		put("importDone", value);
	}

	public void setNetworkProxyDisabled(boolean value) {
		put("networkProxyDisabled", value);
	}

	public void setOpenQueryBuilderInNewTab(boolean value) {
		put("openQueryBuilderInNewTab", value);
	}

	public void setProxyEnabled(boolean value) {
		put("proxyEnabled", value);
	}

	public void setPurgeByAge(boolean value) {
		put("purgeByAge", value);
	}

	public void setPurgeBySize(boolean value) {
		put("purgeBySize", value);
	}

	public void setRecordDeletion(boolean value) {
		put("recordDeletion", value);
	}

	public void setRecordUpdate(boolean value) {
		put("recordUpdate", value);
	}

	public void setResourcesPaneOpen(boolean value) {
		put("resourcesPaneOpen", value);
	}

	public void setResourcesPaneVisible(boolean value) {
		put("resourcesPaneOpen", value);
	}

	public void setShowAllEmbeddedFields(boolean value) {
		put("showAllEmbeddedFields", value);
	}

	public void setShowOption(boolean value) {
		put("showOption", value);
	}

	public void setShowRoles(boolean value) {
		put("showRoles", value);
	}

	public void setShowStoredFunctions(boolean value) {
		put("showStoredFunctions", value);
	}

	public void setShowUsers(boolean value) {
		put("showUsers", value);
	}

	public void setShowWhatsNew(boolean value) {
		put("showWhatsNew", value);
	}

	public void setSsoEnabled(boolean value) {
		put("ssoEnabled", value);
	}

	public void setTrackActiveTab(boolean value) {
		put("trackActiveTab", value);
	}

	public void setWelcomeClosed(boolean value) {
		put("welcomeClosed", value);
	}

	public void putShowText(boolean value) {
		put("toolbarShowLabels", value);
	}

	public int getChildNodesCount() {
		return getInt("childNodesCount", 100);
	}

	public int getCompletionDelay() {
		return getInt("completionDelay", 300);
	}

	public int getDbMigrationLevel() {
		return getInt("dbMigrationLevel", 0);
	}

	public int getDefaultPageSize() {
		return getInt("pageSize", 50);
	}

	public int defaultPageSize() {
		return getInt("pageSize", 50);
	}

	public int getPageSize() {
		return getInt("pageSize", 50);
	}

	public int getEditorFontSize() {
		return getInt("editorFontHeight", 10);
	}

	public int getFontSize() {
		return getInt("editorFontHeight", 10);
	}

	/** The name of the editor font chosen in the preferences, or null while none is saved. */
	public String getEditorFontName() {
		return getString("editorFontName", null);
	}

	/** The style of the editor font chosen in the preferences (SWT.NORMAL, SWT.BOLD, SWT.ITALIC). */
	public int getEditorFontStyle() {
		return getInt("editorFontStyle", 0);
	}

	public int getIndentSize() {
		return getInt("tabWidth", 4);
	}

	public int getIndentation() {
		return getInt("tabWidth", 4);
	}

	public int getQueryIndentation() {
		return getInt("tabWidth", 4);
	}

	public int getTabWidth() {
		return getInt("tabWidth", 4);
	}

	public int getMaxColumns() {
		return getInt("maxColumns", 100);
	}

	public int getMaxLineLength() {
		return getInt("maxLineLength", 120);
	}

	public int maxFieldLength() {
		return getInt("maxFieldLength", 1000);
	}

	public int getQueryHistorySize() {
		return getInt("queryHistorySize", 100);
	}

	public int getRecentItemCount() {
		return getInt("recentItemCount", 20);
	}

	public int getSampleSize() {
		return getInt("sampleSize", 1000);
	}

	public int getThreadPoolSize() {
		return getInt("threadPoolSize", 4);
	}

	public int getToolbarIconSize() {
		return getInt("toolbarIconSize", 32);
	}

	public int getSortDirection() {
		return getInt("sortDirection", 0);
	}

	public long getNotificationDelay() {
		return getLong("notificationDelay", 5000);
	}

	public void setChildNodesCount(Integer value) {
		put("childNodesCount", value);
	}

	public void setDbMigrationLevel(int value) {
		put("dbMigrationLevel", value);
	}

	public void setEditorFontHeight(int value) {
		put("editorFontHeight", value);
	}

	public void setEditorFontStyle(int value) {
		put("editorFontStyle", value);
	}

	public void setMaxColumns(Integer value) {
		put("maxColumns", value);
	}

	public void setPageSize(Integer value) {
		put("pageSize", value);
	}

	public void setQueryHistorySize(Integer value) {
		put("queryHistorySize", value);
	}

	public void setSortDirection(int value) {
		put("sortDirection", value);
	}

	public void setTabWidth(int value) {
		put("tabWidth", value);
	}

	public void putIconSize(int value) {
		put("toolbarIconSize", value);
	}

	public String getEmail() {
		return getString("email", "");
	}

	public String getFirstName() {
		return getString("firstName", "");
	}

	public String getLastName() {
		return getString("lastName", "");
	}

	public String getLicenseKey() {
		return getString("licenseKey", null);
	}

	public String getPurgeAgeLimit() {
		return getString("purgeAgeLimit", "30:Day(s)");
	}

	public String getHistoryDateLimit() {
		return getString("purgeAgeLimit", "30:Day(s)");
	}

	public String getPurgeSizeLimit() {
		return getString("purgeSizeLimit", "1:GB");
	}

	public String getHistorySizeLimit() {
		return getString("purgeSizeLimit", "1:GB");
	}

	public String getSortColumn() {
		return getString("sortColumn", "");
	}

	public String getSsoDomain() {
		return getString("ssoDomain", "");
	}

	public String getTimeZone() {
		return getString("timeZone", "Local Time Zone");
	}

	public String getSelectedDriver() {
		return getString("selectedDriver", "java");
	}

	public void setPurgeAgeLimit(String value) {
		put("purgeAgeLimit", value);
	}

	public void setPurgeSizeLimit(String value) {
		put("purgeSizeLimit", value);
	}

	public void setSortColumn(String value) {
		put("sortColumn", value);
	}

	public void setSsoDomain(String value) {
		put("ssoDomain", value);
	}

	public void setTimeZone(String value) {
		put("timeZone", value);
	}

	public void setEditorFontName(String value) {
		put("editorFontName", value);
	}


	// ----- settings with their own types -----

	/**
	 * Whether the session is restored at start; null when the user has not chosen yet.
	 */
	public Boolean getSessionRestoreEnabled() {
		String v = values.getProperty("sessionRestoreEnabled");
		return v == null ? null : Boolean.valueOf(v);
	}

	public Boolean getRestoreSession() {
		return getSessionRestoreEnabled();
	}

	public void setSessionRestoreEnabled(Boolean value) {
		put("sessionRestoreEnabled", value);
	}

	/**
	 * Whether the licence agreement of the given program version has been accepted.
	 */
	public boolean isLicenseAccepted(String version) {
		return version != null && version.equals(values.getProperty("licenseAccepted"));
	}

	/**
	 * Records that the licence agreement of the given program version has been accepted.
	 */
	public void setLicenseAccepted(String version) {
		put("licenseAccepted", version);
	}

	/**
	 * A key that identifies this run of the program (for usage events); new at every start.
	 */
	public UUID getSessionKey() {
		return sessionKey;
	}

	/**
	 * The value of the variant preference of the same name (stored under its key, with its default).
	 */
	public String getValue(PrefKey key) {
		return getString(PreferenceKey.valueOf(key.name()));
	}

	public DateFormat getDateFormat() {
		return getEnum("dateFormat", DateFormat.class, DateFormat.values()[0]);
	}

	public void setDateFormat(DateFormat value) {
		put("dateFormat", value == null ? null : value.name());
	}

	public DefaultView getDefaultView() {
		return getEnum("defaultView", DefaultView.class, DefaultView.values()[0]);
	}

	/**
	 * @return the layout a collection's results open in, after the default view preference
	 */
	public ViewLayout getDefaultResultView() {
		switch (getDefaultView()) {
		case TABLE:
			return ViewLayout.TABLE_VIEW;
		case JSON:
			return ViewLayout.JSON_VIEW;
		default:
			return ViewLayout.TREE_VIEW;
		}
	}

	public void setDefaultView(DefaultView value) {
		put("defaultView", value == null ? null : value.name());
	}

	public IdType getIdType() {
		return getEnum("idType", IdType.class, IdType.values()[0]);
	}

	public void setIdType(IdType value) {
		put("idType", value == null ? null : value.name());
	}

	/** Which end of a collection the schema scan reads first. */
	public ScanMode getSchemaScanMode() {
		return getEnum("schemaScanMode", ScanMode.class, ScanMode.FIRST_ENTRIES);
	}

	public void setSchemaScanMode(ScanMode value) {
		put("schemaScanMode", value == null ? null : value.name());
	}

	public Theme getTheme() {
		return getEnum("theme", Theme.class, Theme.SYSTEM);
	}

	public void setTheme(Theme value) {
		put("theme", value == null ? null : value.name());
	}

	/**
	 * The JSON format that result views show documents in.
	 */
	public ExportFormat defaultFormat() {
		return getEnum("jsonFormat", ExportFormat.class, ExportFormat.JSON_MONGO_SHELL);
	}

	public void setJsonFormat(ExportFormat format) {
		put("jsonFormat", format == null ? null : format.name());
	}

	public void setFormat(ExportFormat format) {
		setJsonFormat(format);
	}

	public KeyStoreMode getKeyStoreMode() {
		return getEnum("keyStoreMode", KeyStoreMode.class, KeyStoreMode.DefaultKeyStore);
	}

	public void setKeyStoreMode(KeyStoreMode mode) {
		put("keyStoreMode", mode == null ? null : mode.name());
	}

	public void setSortKeysAlphabetically(boolean value) {
		put("sortKeysAlphabetically", value);
	}

	/** The view that result panes open in: the default view the preferences store. */
	public ViewMode getViewMode() {
		return getEnum("defaultView", ViewMode.class, ViewMode.TREE);
	}

	public ViewMode getDefaultViewMode() {
		return getViewMode();
	}

	/** The AI model the AI helper uses. */
	public AiModel getModel() {
		return getEnum("aiModel", AiModel.class, AiModel.OPENAI);
	}

	public void setAiHelperMode(Temperature temperature) {
		put("temperature", temperature.name());
	}

	public void setAiHelperProvider(AiModel model) {
		put("aiModel", model.name());
	}

	public void setAiHelperOptions(AiHelperOptions options) {
		put("aiModel", options == null || options.getModel() == null ? null : options.getModel().name());
	}

	/** The colours of the JSON view and editors. */
	public ColorSettings getJsonViewColors() {
		return ColorSettings.decode(getString("jsonViewColors", null), ColorSettings.jsonDefaults());
	}

	public void setJsonViewColors(ColorSettings colors) {
		put("jsonViewColors", colors == null ? null : colors.encode());
	}

	/** The colours of the table view. */
	public ColorSettings getTableViewColors() {
		return ColorSettings.decode(getString("tableViewColors", null), ColorSettings.fieldTypeDefaults());
	}

	public void setTableViewColors(ColorSettings colors) {
		put("tableViewColors", colors == null ? null : colors.encode());
	}

	/** The colours of the tree view. */
	public ColorSettings getTreeViewColors() {
		return ColorSettings.decode(getString("treeViewColors", null), ColorSettings.fieldTypeDefaults());
	}

	public void setTreeViewColors(ColorSettings colors) {
		put("treeViewColors", colors == null ? null : colors.encode());
	}

	/** Sizes and places of windows and the expanded tree nodes (for this run). */
	public WindowSettings getWindowSettings() {
		return windowSettings;
	}

	/** The settings of the result views (for this run). */
	public DocsViewSettings getViewSettings() {
		return viewSettings;
	}

	/** The settings of the result views of collections (for this run). */
	public DocsViewSettings getCollectionSettings() {
		return collectionSettings;
	}

	public boolean isShowWhatsNew() {
		return getBoolean("showWhatsNew", true);
	}

	public void setQuickstartEnabled(boolean value) {
		put("quickstartEnabled", value);
	}

	public void setThreadPoolSize(int value) {
		put("threadPoolSize", value);
	}

	public void setNotificationDelay(long value) {
		put("notificationDelay", value);
	}

	/**
	 * Whether the stored proxy mode (direct or system) is in force: the network access proxy was
	 * not chosen on the proxy settings page.
	 */
	public boolean isProxyModeSet() {
		return getBoolean("networkProxyDisabled", false);
	}

	/**
	 * The user's keyboard shortcuts, as encoded by the shortcuts editor.
	 */
	public String getShortcutOverrides() {
		return getString("shortcutManager", "");
	}

	public void setShortcutOverrides(String encoded) {
		put("shortcutManager", encoded);
	}

	/**
	 * How UUIDs are encoded in BSON; standard unless set otherwise.
	 */
	public UuidRepresentation getUuidRepresentation() {
		return getEnum("uuidRepresentation", UuidRepresentation.class, UuidRepresentation.STANDARD);
	}

	public void setUuidRepresentation(UuidRepresentation value) {
		put("uuidRepresentation", value == null ? null : value.name());
	}

	public void setDefaultVersion(ToolVersion version) {
		put("defaultToolVersion", version == null ? null : version.name());
	}

	public void setShellLocator(ShellLocator locator) {
		put("shellLocator", locator == null ? null : locator.toSpecString());
	}

	/**
	 * Sets the tool to use for the given tool name; null to use the default one.
	 */
	public void setOverride(String toolName, ToolSpec spec) {
		put("toolOverride." + toolName, spec == null ? null : spec.describeSpec());
	}

	/** The OpenAI account of the AI helper (its API key). */
	public AiHelperAccount getOpenAiSettings() {
		return getAiHelperAccount("openAi");
	}

	/** The Azure OpenAI account of the AI helper (API key, endpoint and deployment). */
	public AiHelperAccount getAzureSettings() {
		return getAiHelperAccount("azure");
	}

	/** Stores the account as the one of the model currently chosen. */
	public void setAiHelperAccount(AiHelperAccount account) {
		String prefix = getModel() == AiModel.AZURE_OPENAI ? "azure" : "openAi";
		putSecret(prefix + ".apiKey", account.getApiKey());
		put(prefix + ".endpoint", account.getEndpoint());
		put(prefix + ".deployment", account.getDeploymentName());
	}

	private AiHelperAccount getAiHelperAccount(String prefix) {
		AiHelperAccount account = new AiHelperAccount();
		account.setApiKey(getSecret(prefix + ".apiKey"));
		account.setEndpoint(getString(prefix + ".endpoint", ""));
		account.setDeployment(getString(prefix + ".deployment", ""));
		return account;
	}

	/** Stores the secret encrypted (its cipher text and IV); an empty secret removes it. */
	private void putSecret(String key, EncryptedSecret secret) {
		put(key, secret == null || !secret.hasContent() ? null
				: Base64.getEncoder().encodeToString(secret.getCipherText()) + ":" + Base64.getEncoder().encodeToString(secret.getIv()));
	}

	private EncryptedSecret getSecret(String key) {
		String text = getString(key, null);
		if (text == null) {
			return new EncryptedSecret();
		}
		String[] parts = text.split(":");
		return new EncryptedSecret(Base64.getDecoder().decode(parts[0]), Base64.getDecoder().decode(parts[1]));
	}

	/** The secrets these preferences keep, as a switch of the key store re-encrypts them. */
	public PasswordStore getPasswordStore() {
		return new PasswordStore();
	}

	/**
	 * The secrets stored in these preferences under their keys.
	 */
	public class PasswordStore {

		/**
		 * Re-encrypts the secret stored under the key from one key store to the other; nothing is
		 * stored under the key when it holds no secret.
		 */
		public void convertSecret(String key, KeyStore from, KeyStore to) {
			EncryptedSecret secret = getSecret(key);
			if (secret.getCipherText().length == 0) {
				return;
			}
			EncryptedSecret converted = KeyStoreManager.convertSecret(secret, from, to);
			put(key, Base64.getEncoder().encodeToString(converted.getCipherText()) + ":" + Base64.getEncoder().encodeToString(converted.getIv()));
		}

		/** Re-encrypts the proxy password; the AI helper converts its own keys. */
		public void convertPasswords(KeyStore from, KeyStore to) {
			convertSecret("proxyPassword", from, to);
		}
	}

	/** How the program's own services reach the network, and the proxy's credentials. */
	public ProxySettings getProxySettings() {
		return new ProxySettings();
	}

	/**
	 * The proxy settings, read from and written to these preferences.
	 */
	public class ProxySettings {

		public ProxyMode getMode() {
			return getEnum("proxyMode", ProxyMode.class, ProxyMode.NETWORK);
		}

		public void setMode(ProxyMode mode) {
			put("proxyMode", mode.name());
		}

		public String getUsername() {
			return getString("proxyUsername", "");
		}

		public void setUsername(String username) {
			put("proxyUsername", username);
		}

		public ProtectedPassword getPassword() {
			EncryptedSecret secret = getSecret("proxyPassword");
			return new ProtectedPassword(secret.hasContent() ? secret.asString().toCharArray() : null);
		}

		public void setPassword(ProtectedPassword password) {
			password.useCharArray(chars -> putSecret("proxyPassword", chars == null ? null : new EncryptedSecret(chars, false)));
		}
	}

	public Temperature getTemperature() {
		return getEnum("temperature", Temperature.class, Temperature.MEDIUM);
	}

	/**
	 * The locale for formatting values; the system's locale unless one is set (as a language tag).
	 */
	public Locale getLocale() {
		String tag = values.getProperty("locale");
		return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
	}

	/**
	 * The version of the bundled tools to use when none is given.
	 */
	public ToolVersion getDefaultVersion() {
		String v = values.getProperty("defaultToolVersion");
		return v == null ? ToolVersion.DEFAULT : ToolVersion.getFromValueOrDefault(v);
	}

	public ToolVersion getDefaultToolVersion() {
		return getDefaultVersion();
	}

	public ShellVersion getShellVersion() {
		String v = values.getProperty("shellVersion");
		return v == null ? ShellVersion.DEFAULT : ShellVersion.getFromValueOrDefault(v);
	}

	/**
	 * The shell the user has chosen, or null to use the default one.
	 */
	public ShellLocator getShellLocator() {
		String spec = values.getProperty("shellLocator");
		return spec == null ? null : ShellResolver.parseShell(spec, true);
	}

	/**
	 * The tool that the user has set for the given tool name, or null.
	 */
	public ToolSpec findOverride(String toolName) {
		String spec = values.getProperty("toolOverride." + toolName);
		return spec == null ? null : ToolFactory.parseSpec(spec, true);
	}

	public static ToolFactory getToolFactory() {
		return new ToolFactory();
	}

	/**
	 * The proxy set by the user (protocol, host and port); while none is set, HTTP with no host
	 * and port 0, as the proxy settings page starts.
	 */
	public ProxyParameters getProxyParameters() {
		String protocol = values.getProperty("proxyProtocol", ProxyProtocol.HTTP.name());
		return new ProxyParameters(ProxyProtocol.valueOf(protocol), getString("proxyHost", ""),
				getInt("proxyPort", 0));
	}

	public void setProxyParameters(ProxyParameters parameters) {
		put("proxyProtocol", parameters == null ? null : parameters.getProtocol().name());
		put("proxyHost", parameters == null ? null : parameters.getHost());
		put("proxyPort", parameters == null ? null : parameters.getPort());
	}

	/**
	 * The proxy for connections: the user's proxy when it is enabled, otherwise none.
	 */
	public Proxy toProxy() {
		ProxyParameters parameters = getProxyParameters();
		return isProxyEnabled() && parameters != null ? parameters.toProxy() : Proxy.NO_PROXY;
	}

	/**
	 * The program versions for which each banner message was last shown (for this run).
	 */
	public Map<Object, Object> getBannerVersions() {
		return bannerVersions;
	}

	public Store getStore() {
		return store;
	}

	public Store getSettings() {
		return store;
	}

	public Store getState() {
		return store;
	}

	public Store getRememberedChoices() {
		return rememberedChoices;
	}

	public Store getPaneSizes() {
		return paneSizes;
	}

	public Store getLayoutStore() {
		return paneSizes;
	}

	public void addChangeListener(PreferenceListener listener) {
		addListener(listener);
	}

	/**
	 * A copy of the current settings that is not saved to the file (for trying settings out).
	 */
	public AppPreferences copy() {
		AppPreferences copy = new AppPreferences(null);
		copy.values.putAll(values);
		return copy;
	}

	/**
	 * Removes every setting, so that all take their default values; save() writes this.
	 */
	public void resetToDefaults() {
		synchronized (changedKeys) {
			for (Object key : values.keySet()) {
				changedKeys.add((String) key);
			}
		}
		values.clear();
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Builds settings read afresh from the settings file.
	 */
	public static class Builder {
		public AppPreferences build() {
			return new AppPreferences(AppDataLocations.resolve(FILE_NAME));
		}
	}

	/**
	 * A view on the settings whose keys start with a given prefix, for values that callers name
	 * themselves (flags, remembered dialog choices, sizes of panes).
	 */
	public class Store {
		private final String prefix;

		Store(String prefix) {
			this.prefix = prefix;
		}

		public boolean contains(String key) {
			return values.containsKey(prefix + key);
		}

		public void remove(String key) {
			AppPreferences.this.put(prefix + key, null);
		}

		/** The stored number, or 0. */
		public int getInt(String key) {
			return AppPreferences.this.getInt(prefix + key, 0);
		}

		public void putInt(String key, int value) {
			AppPreferences.this.put(prefix + key, value);
		}

		public void setValue(String key, int value) {
			putInt(key, value);
		}

		public boolean getBoolean(String key, boolean defaultValue) {
			return AppPreferences.this.getBoolean(prefix + key, defaultValue);
		}

		public void setBoolean(String key, boolean value) {
			AppPreferences.this.put(prefix + key, value);
		}

		/** The remembered choice, or -1 when none is stored. */
		public int getChoice(String key) {
			return AppPreferences.this.getInt(prefix + key, -1);
		}

		public void setChoice(String key, int choice) {
			putInt(key, choice);
		}

		/** The stored sizes, or the given default when none are stored. */
		public int[] get(String key, int[] defaultValue) {
			String v = values.getProperty(prefix + key);
			if (v == null || v.isEmpty()) {
				return defaultValue;
			}
			try {
				return Arrays.stream(v.split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

		public void put(String key, int[] sizes) {
			AppPreferences.this.put(prefix + key, sizes == null ? null
					: Arrays.stream(sizes).mapToObj(String::valueOf).collect(Collectors.joining(",")));
		}

		public void putWeights(String key, int[] weights) {
			put(key, weights);
		}
	}
}
