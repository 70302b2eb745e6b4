package app.utils.connman;

import com.mongodb.WriteConcern;
import com.mongodb.connection.ClusterConnectionMode;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.sharing.ConnectionType;
import app.sharing.ResourceNode;
import t3.sharing.FolderNode;
import t3.utils.connman.ids.IdGenerator;
import t3.utils.gui.dialogs.DialogUtils;
import app.utils.XStreamSerializer;
import app.utils.connman.model.ServerDescription;
import app.utils.proxy.ConnectionProxyParameters;
import app.utils.proxy.ProxyParameters;
import app.utils.proxy.ProxyProtocol;
import app.utils.proxy.ProxyType;
import t3.utils.connman.ssl.SslOptions;
import t3.utils.exec.ShellLocator;
import t3.utils.exec.ShellVersion;
import t3.utils.fields.CommandId;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.preferences.AppPreferences;
import t3.utils.connman.resolve.ConnectionResolver;
import t3.utils.ssh.SshAuthMethod;
import t3.utils.ssh.SshTunnelConfig;
import t3.utils.tls.CertificatePreference;
import app.command.ToolFactory;
import t3.utils.tools.ToolSpec;
import t3.utils.tools.ToolVersion;

/**
 * A saved MongoDB connection: its servers, authentication, TLS, SSH tunnel, proxy and tool
 * settings. Passwords are kept encrypted ({@link EncryptedSecret}). Connections are saved with
 * XStream by the ConnectionManager.
 */
public class Connection2 extends ResourceNode implements ConnectionInfoBase, MongoConnection, FolderNode {

	private static final int DEFAULT_CONNECT_TIMEOUT = 10000;
	private static final int DEFAULT_SOCKET_TIMEOUT = 0;
	private static final int DEFAULT_SERVER_SELECTION_TIMEOUT = 30000;
	private static final int DEFAULT_MAX_IDLE_TIME = 0;
	private static final String DEFAULT_SERVICE_NAME = "mongodb";
	private static final String DEFAULT_SRV_SERVICE_NAME = "mongodb";

	// identity
	private UUID id = UUID.randomUUID();
	private String name = "";
	private UUID parentId;
	private Instant lastModified = Instant.now();
	private String connectionKey;
	private boolean folder;
	private boolean hasSecrets;

	// servers
	private ConnectionScheme scheme = ConnectionScheme.STANDARD;
	private ClusterKind clusterKind = ClusterKind.STANDALONE;
	private ServerDescription standaloneServer = new ServerDescription("localhost", 27017);
	private List<ServerDescription> servers = new ArrayList<>();
	private List<ServerDescription> shardedHosts = new ArrayList<>();
	private String replicaSetName = "";
	private String srvHost = "";
	private String srvServiceName = DEFAULT_SRV_SERVICE_NAME;
	private String dnsReplicaSetName = "";
	private boolean loadBalanced;

	// options
	private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
	private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
	private int serverSelectionTimeout = DEFAULT_SERVER_SELECTION_TIMEOUT;
	private int maxIdleTime = DEFAULT_MAX_IDLE_TIME;
	private int maxPoolSize = 100;
	private boolean retryWrites = true;
	private WriteConcern writeConcern;
	private ReadPreferenceMode readPreferenceMode = ReadPreferenceMode.DEFAULT;
	private ReadPreferenceMode readPreferenceModeSharded = ReadPreferenceMode.DEFAULT;
	private ReadPreferenceMode readPreferenceModeDns = ReadPreferenceMode.DEFAULT;
	private List readPreferenceTags = new ArrayList<>();
	private String appName = "";
	private boolean oracleCloud;

	// authentication
	private AuthMechanism authMechanism = AuthMechanism.NONE;
	private String username = "";
	private EncryptedSecret password = new EncryptedSecret();
	private String authSource = "";
	private String[] databases = new String[0];
	private String database;
	private String kdc = "";
	private String realm = "";
	private String serviceName = DEFAULT_SERVICE_NAME;
	private boolean canonicalizeHostname;
	private String sessionToken;
	private boolean alwaysShowAuthDb;
	private boolean alwaysShowDbFromUserRole;
	private boolean showAllDatabases;
	private boolean showAuthDatabase;

	// TLS
	private boolean ssl;
	private boolean sslInvalidHostNameAllowed;
	private String rootCaPath = "";
	private String clientCertPath = "";
	private EncryptedSecret clientCertPassword = new EncryptedSecret();
	private boolean useClientCertPassword;
	private CertificatePreference certificatePreference = CertificatePreference.DEFAULT;
	private String sslTlsVersion;
	private String sniName;

	// SSH
	private boolean sshEnabled;
	private String sshAddress = "";
	private String sshPort = "22";
	private String sshUser = "";
	private SshAuthMethod sshAuthMethod;
	private EncryptedSecret sshPassword = new EncryptedSecret();
	private String sshPkPath = "";
	private EncryptedSecret sshPkPassphrase = new EncryptedSecret();
	private boolean sshUsePkPassphrase;
	private SshTunnelConfig sshTunnelConfig;

	// proxy
	private ProxyType proxyType;
	private ProxyProtocol proxyProtocol;
	private String proxyHost;
	private Integer proxyPort;
	private transient ConnectionSource source;

	// tools and shell
	private ToolSpec toolSpec;
	private ToolSpec alternateToolSpec;
	private ToolSpec mongodumpTool;
	private ToolSpec mongorestoreTool;
	private ToolVersion toolVersion = ToolVersion.DEFAULT;
	private boolean defaultTools = true;
	private boolean useGlobalToolSettings = true;
	private ShellLocator shellLocator;
	private ShellVersion shellVersion = ShellVersion.DEFAULT;
	private boolean defaultShell = true;
	private String customShellPath = "";
	private boolean customShellPathEnabled;
	private boolean shellOptionEnabled;
	private Boolean shellOptionOverride;
	private boolean useGlobalShellSettings = true;

	// views
	private int pageSize = 50;
	private boolean useGlobalPageSize = true;
	private boolean autoRunQueries = true;
	private boolean queryAssist = true;
	private boolean readOnlyLock;
	private CollectionHistoryOptions collectionHistoryOptions;
	private CommandId hotkeySettings;
	private Settings colorSettings = new Settings();

	public Connection2() {
	}

	/**
	 * A copy of the connection, for editing it without changing the source; its lists and colours
	 * are copies too.
	 */
	public Connection2(Connection2 source) {
		for (Field field : Connection2.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(source);
				if (value instanceof List) {
					value = new ArrayList<>((List<?>) value);
				} else if (value instanceof String[]) {
					value = ((String[]) value).clone();
				}
				field.set(this, value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		if (source.colorSettings != null) {
			colorSettings = new Settings();
			colorSettings.colorMap = new HashMap(source.colorSettings.colorMap);
			colorSettings.defaultRGB = source.colorSettings.defaultRGB;
			colorSettings.lastSeen = source.colorSettings.lastSeen;
		}
	}

	// ----- defaults -----

	public static int defaultConnectTimeout() {
		return DEFAULT_CONNECT_TIMEOUT;
	}

	public static int defaultSocketTimeout() {
		return DEFAULT_SOCKET_TIMEOUT;
	}

	public static int defaultServerSelectionTimeout() {
		return DEFAULT_SERVER_SELECTION_TIMEOUT;
	}

	public static int defaultMaxIdleTime() {
		return DEFAULT_MAX_IDLE_TIME;
	}

	/** The default Kerberos service name. */
	public static String defaultServiceName() {
		return DEFAULT_SERVICE_NAME;
	}

	/** SRV connections use TLS unless told otherwise; standard ones do not. */
	public static boolean defaultSsl(ConnectionScheme scheme) {
		return scheme != null && scheme.isSRV();
	}

	/**
	 * The databases of a comma-separated list, trimmed, without empty entries.
	 */
	public static String[] splitDatabases(String text) {
		if (StringUtils.isBlank(text)) {
			return new String[0];
		}
		return Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
	}

	public static String joinDatabases(String[] databases) {
		return databases == null ? "" : String.join(",", databases);
	}

	// ----- identity -----

	/**
	 * The client the connection was imported from; null for one made here or read from a
	 * connection string.
	 */
	public ConnectionSource getSource() {
		return source;
	}

	@Override
	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The name shown in lists: the connection name, or the server when it has none. */
	public String getDisplayName() {
		return StringUtils.isBlank(name) ? getServerAddress() : name;
	}

	/** A one-line summary of where the connection goes, e.g. "Replica Set: a:27017,b:27017". */
	public String getDescription() {
		return clusterKind.getDescription() + ": " + getServerAddress();
	}

	/** The id of the folder that holds the connection; null at the top. */
	@Override
	public UUID getParentId() {
		return parentId;
	}

	public void setParentId(UUID parentId) {
		this.parentId = parentId;
	}

	public Instant getLastModified() {
		return lastModified;
	}

	public void setLastModified(Instant lastModified) {
		this.lastModified = lastModified;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	/** The key under which files kept for this connection's server are filed: the connection's id. */
	public String getServerId() {
		return String.valueOf(getId());
	}

	/** The number of documents read to learn a collection's fields: the application's setting. */
	public int getSampleSize() {
		return AppPreferences.getInstance().getSampleSize();
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public void setHasSecrets(boolean hasSecrets) {
		this.hasSecrets = hasSecrets;
	}

	/**
	 * Readies a connection read from an export for adding: it gets a new id and is modified now.
	 */
	public void prepareForImport() {
		id = UUID.randomUUID();
		lastModified = Instant.now();
	}

	/**
	 * The connection's settings for the log, without any secret.
	 */
	public String describe() {
		return "Connection2{id=" + id + ", name=" + name + ", kind=" + clusterKind + ", servers=" + getServerAddress()
				+ ", auth=" + authMechanism + ", user=" + username + ", ssl=" + ssl + ", ssh=" + sshEnabled + "}";
	}

	// ----- servers -----

	public ConnectionScheme getScheme() {
		return scheme;
	}

	public void setScheme(ConnectionScheme scheme) {
		this.scheme = scheme;
	}

	public ClusterKind getClusterKind() {
		return clusterKind;
	}

	public void setClusterKind(ClusterKind clusterKind) {
		this.clusterKind = clusterKind;
	}

	public ServerDescription getStandaloneServer() {
		return standaloneServer;
	}

	public void setStandaloneServer(ServerDescription server) {
		this.standaloneServer = server;
	}

	public ServerDescription getStandaloneHost() {
		return standaloneServer;
	}

	public void setStandaloneHost(ServerDescription server) {
		this.standaloneServer = server;
	}

	/** The standalone server, as the connection dialog's server field edits it. */
	public ServerDescription getPrimaryServer() {
		return standaloneServer;
	}

	public void setPrimaryServer(ServerDescription primaryServer) {
		this.standaloneServer = primaryServer;
	}

	/** The servers of a replica set (the members). */
	public List getServers() {
		return servers;
	}

	public void setServers(ServerDescription[] servers) {
		this.servers = new ArrayList<>(Arrays.asList(servers));
	}

	public void addServer(ServerDescription server) {
		servers.add(server);
	}

	public List<ServerDescription> getHosts() {
		return servers;
	}

	public void setHosts(List hosts) {
		this.servers = new ArrayList<>(hosts);
	}

	public List<ServerDescription> getMembers() {
		return servers;
	}

	public void setMembers(List members) {
		this.servers = new ArrayList<>(members);
	}

	/** The mongos routers of a sharded cluster. */
	public List<ServerDescription> getShardedHosts() {
		return shardedHosts;
	}

	public List getShardedServers() {
		return shardedHosts;
	}

	public void setShardedHosts(List<ServerDescription> hosts) {
		this.shardedHosts = new ArrayList<>(hosts);
	}

	/**
	 * Sets the servers from a comma-separated list of hosts that share the given port.
	 */
	public void setServerAndPort(String server, String port) {
		Integer p = ServerDescription.parsePort(port);
		List<ServerDescription> list = new ArrayList<>();
		for (String host : StringUtils.split(StringUtils.defaultString(server), ',')) {
			if (!host.isBlank()) {
				list.add(new ServerDescription(host.trim(), p != null ? p : 27017));
			}
		}
		servers = list;
	}

	/**
	 * Makes the connection a stand-alone one to the given host and port.
	 */
	public void setHostAndPort(String host, String port) {
		Integer p = ServerDescription.parsePort(port);
		standaloneServer = new ServerDescription(host, p != null ? p : 27017);
		servers = new ArrayList<>(Collections.singletonList(standaloneServer));
	}

	/** The server that stands for the connection: the stand-alone server, or the first one. */
	public ServerDescription getServerDescription() {
		switch (clusterKind) {
		case STANDALONE:
			return standaloneServer;
		case SHARDED_CLUSTER:
			return shardedHosts.isEmpty() ? null : shardedHosts.get(0);
		case DNS_SEEDLIST:
			return null;
		default:
			return servers.isEmpty() ? null : servers.get(0);
		}
	}

	/** The server address(es) as text, e.g. "localhost:27017" or "a:27017,b:27017". */
	public String getServerAddress() {
		switch (clusterKind) {
		case STANDALONE:
			return standaloneServer == null ? "" : standaloneServer.getAddress();
		case SHARDED_CLUSTER:
			return shardedHosts.stream().map(ServerDescription::getAddress).collect(Collectors.joining(","));
		case DNS_SEEDLIST:
			return srvHost;
		default:
			return servers.stream().map(ServerDescription::getAddress).collect(Collectors.joining(","));
		}
	}

	/**
	 * The connection string without credentials, e.g. "mongodb://localhost:27017/?replicaSet=rs".
	 */
	public String getUrl() {
		StringBuilder sb = new StringBuilder(clusterKind == ClusterKind.DNS_SEEDLIST ? "mongodb+srv://" : "mongodb://");
		sb.append(getServerAddress()).append('/');
		List<String> options = new ArrayList<>();
		if (clusterKind.isReplicaSet() && StringUtils.isNotEmpty(replicaSetName)) {
			options.add("replicaSet=" + replicaSetName);
		}
		if (ssl) {
			options.add("tls=true");
		}
		if (!options.isEmpty()) {
			sb.append('?').append(String.join("&", options));
		}
		return sb.toString();
	}

	/** Whether any server is given by an IPv6 address. */
	public boolean usesIpv6() {
		List<ServerDescription> all = new ArrayList<>(servers);
		all.addAll(shardedHosts);
		if (standaloneServer != null) {
			all.add(standaloneServer);
		}
		return all.stream().anyMatch(s -> s.getHost() != null && s.getHost().contains(":"));
	}

	public String getReplicaSetName() {
		return replicaSetName;
	}

	public void setReplicaSetName(String replicaSetName) {
		this.replicaSetName = replicaSetName;
	}

	public String getSrvHost() {
		return srvHost;
	}

	public void setSrvHost(String srvHost) {
		this.srvHost = srvHost;
	}

	public String getDnsSeedlistHost() {
		return srvHost;
	}

	public void setDnsSeedlistHost(String host) {
		this.srvHost = host;
	}

	public String getSeedlistHost() {
		return srvHost;
	}

	public String getSrvServiceName() {
		return srvServiceName;
	}

	public void setSrvServiceName(String srvServiceName) {
		this.srvServiceName = srvServiceName;
	}

	public String getDnsReplicaSetName() {
		return dnsReplicaSetName;
	}

	public void setDnsReplicaSetName(String dnsReplicaSetName) {
		this.dnsReplicaSetName = dnsReplicaSetName;
	}

	public String getSeedlistName() {
		return dnsReplicaSetName;
	}

	public boolean isLoadBalanced() {
		return loadBalanced;
	}

	public void setLoadBalanced(boolean loadBalanced) {
		this.loadBalanced = loadBalanced;
	}

	/** How the driver connects: through a load balancer, to one server, or to several. */
	public ClusterConnectionMode getConnectionMode() {
		if (loadBalanced) {
			return ClusterConnectionMode.LOAD_BALANCED;
		}
		return clusterKind == ClusterKind.STANDALONE ? ClusterConnectionMode.SINGLE : ClusterConnectionMode.MULTIPLE;
	}

	// ----- options -----

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public int getServerSelectionTimeout() {
		return serverSelectionTimeout;
	}

	public void setServerSelectionTimeout(int serverSelectionTimeout) {
		this.serverSelectionTimeout = serverSelectionTimeout;
	}

	public int getMaxIdleTime() {
		return maxIdleTime;
	}

	public void setMaxIdleTime(int maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}

	public int getMaxConnectionIdleTime() {
		return maxIdleTime;
	}

	public void setMaxConnectionIdleTime(int maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public boolean isRetryWrites() {
		return retryWrites;
	}

	public void setRetryWrites(boolean retryWrites) {
		this.retryWrites = retryWrites;
	}

	/** The write concern; the server's default when none is set. */
	public WriteConcern getWriteConcern() {
		return writeConcern != null ? writeConcern : WriteConcern.ACKNOWLEDGED;
	}

	public void setWriteConcern(WriteConcern writeConcern) {
		this.writeConcern = writeConcern;
	}

	public ReadPreferenceMode getReadPreferenceMode() {
		return readPreferenceMode;
	}

	public void setReadPreferenceMode(ReadPreferenceMode mode) {
		this.readPreferenceMode = mode;
	}

	public ReadPreferenceMode getReadPreference() {
		return readPreferenceMode;
	}

	public void setReadPreference(ReadPreferenceMode mode) {
		this.readPreferenceMode = mode;
	}

	public ReadPreferenceMode getReadPreferenceModeSharded() {
		return readPreferenceModeSharded;
	}

	public void setReadPreferenceModeSharded(ReadPreferenceMode mode) {
		this.readPreferenceModeSharded = mode;
	}

	public ReadPreferenceMode getShardedReadPreference() {
		return readPreferenceModeSharded;
	}

	public void setShardedReadPreference(ReadPreferenceMode mode) {
		this.readPreferenceModeSharded = mode;
	}

	public ReadPreferenceMode getReadPreferenceModeDns() {
		return readPreferenceModeDns;
	}

	public void setReadPreferenceModeDns(ReadPreferenceMode mode) {
		this.readPreferenceModeDns = mode;
	}

	public ReadPreferenceMode getDnsReadPreference() {
		return readPreferenceModeDns;
	}

	public void setDnsReadPreference(ReadPreferenceMode mode) {
		this.readPreferenceModeDns = mode;
	}

	/** The read preference tag sets. */
	public List getReadPreferenceTags() {
		return readPreferenceTags;
	}

	public void setReadPreferenceTags(List tags) {
		this.readPreferenceTags = tags == null ? new ArrayList<>() : new ArrayList<>(tags);
	}

	public List getTagSets() {
		return readPreferenceTags;
	}

	public void setTagSets(List tags) {
		setReadPreferenceTags(tags);
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName == null ? "" : appName;
	}

	public String getApplicationName() {
		return appName;
	}

	public void setApplicationName(String appName) {
		setAppName(appName);
	}

	public void setOracleCloud(boolean oracleCloud) {
		this.oracleCloud = oracleCloud;
	}

	// ----- authentication -----

	public AuthMechanism getAuthMechanism() {
		return authMechanism;
	}

	public void setAuthMechanism(AuthMechanism authMechanism) {
		this.authMechanism = authMechanism;
	}

	/** Whether the connection authenticates at all. */
	public boolean getUseAuth() {
		return authMechanism != AuthMechanism.NONE;
	}

	/**
	 * Reads the DNS records of this seedlist connection (with a busy cursor over the shell) and
	 * hands the outcome to the callback; when they name no server the failure is shown and the
	 * outcome is not converted.
	 */
	public void convertWithDialog(Shell shell, SeedlistResolver settings, Consumer<SeedlistConversion> callback) {
		SeedlistConversion.ParsedUri[] parsed = new SeedlistConversion.ParsedUri[1];
		BusyIndicator.showWhile(shell.getDisplay(), () -> parsed[0] = settings.resolveSeedlist(this));
		if (parsed[0].getHosts().isEmpty() && !parsed[0].isServerless()) {
			DialogUtils.showError(shell, "Convert to Standard", "The DNS records of " + getSrvHost() + " could not be read.");
			callback.accept(new SeedlistConversion(null));
			return;
		}
		callback.accept(new SeedlistConversion(parsed[0]));
	}

	/** The user name without the blanks around it (as pasted), and empty when none is set. */
	@Override
	public void prepare() {
		username = username == null ? "" : username.strip();
	}

	/** Whether the connection sends a user name (and so maybe a password). */
	public boolean hasCredentials() {
		return getUseAuth() && StringUtils.isNotEmpty(username);
	}

	public boolean isKerberosEnabled() {
		return authMechanism == AuthMechanism.KERBEROS;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public void setUsername(String username) {
		this.username = username == null ? "" : username;
	}

	public void setUserName(String username) {
		setUsername(username);
	}

	/** The password (encrypted). */
	public EncryptedSecret getPassword() {
		return password;
	}

	public EncryptedSecret getPasswordSecret() {
		return password;
	}

	public EncryptedSecret getPasswordSource() {
		return password;
	}

	public void setPassword(EncryptedSecret password) {
		this.password = password == null ? new EncryptedSecret() : password;
	}

	public void setPassword(String password) {
		setPassword(password == null ? null : new EncryptedSecret(password.toCharArray(), true));
	}

	/**
	 * Encrypts and keeps the password; with wipe set the given array is overwritten.
	 */
	public void setPassword(char[] password, boolean wipe) {
		setPassword(password == null ? null : new EncryptedSecret(password, wipe));
	}

	/**
	 * Encrypts and keeps the password.
	 *
	 * @param hasSecrets whether the connection holds any secret (password or passphrase)
	 * @param wipe       whether the given array is overwritten
	 */
	public void setPassword(char[] password, boolean hasSecrets, boolean wipe) {
		setPassword(password, wipe);
		this.hasSecrets = hasSecrets;
	}

	@Override
	public boolean hasPassword() {
		return password.hasContent();
	}

	public boolean getHasPassword() {
		return hasPassword();
	}

	public String getAuthSource() {
		return authSource;
	}

	public void setAuthSource(String authSource) {
		this.authSource = authSource == null ? "" : authSource;
	}

	/** The database users authenticate against: the auth source, else "admin". */
	public String getAuthDatabase() {
		return StringUtils.isNotEmpty(authSource) ? authSource : "admin";
	}

	/** The databases to show (when the user may not list them all). */
	public String[] getDatabases() {
		return databases;
	}

	public String getDatabasesAsString() {
		return joinDatabases(databases);
	}

	public void setAuthDatabases(String[] databases) {
		this.databases = databases == null ? new String[0] : databases;
	}

	/** The default database of the connection string. */
	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getKdc() {
		return kdc;
	}

	public void setKdc(String kdc) {
		this.kdc = kdc;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	/** The Kerberos service name. */
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public boolean isCanonicalizeHostname() {
		return canonicalizeHostname;
	}

	public void setCanonicalizeHostname(boolean canonicalizeHostname) {
		this.canonicalizeHostname = canonicalizeHostname;
	}

	/** The AWS session token (MONGODB-AWS). */
	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public boolean isAlwaysShowAuthDb() {
		return alwaysShowAuthDb;
	}

	public void setAlwaysShowAuthDb(boolean alwaysShowAuthDb) {
		this.alwaysShowAuthDb = alwaysShowAuthDb;
	}

	public boolean isAlwaysShowDbFromUserRole() {
		return alwaysShowDbFromUserRole;
	}

	public void setAlwaysShowDbFromUserRole(boolean alwaysShowDbFromUserRole) {
		this.alwaysShowDbFromUserRole = alwaysShowDbFromUserRole;
	}

	public void setShowAllDatabases(boolean showAllDatabases) {
		this.showAllDatabases = showAllDatabases;
	}

	public void setShowAuthDatabase(boolean showAuthDatabase) {
		this.showAuthDatabase = showAuthDatabase;
	}

	// ----- TLS -----

	public boolean isSsl() {
		return ssl;
	}

	public boolean getSslEnabled() {
		return ssl;
	}

	public boolean isTlsEnabled() {
		return ssl;
	}

	public void setSslEnabled(boolean ssl) {
		this.ssl = ssl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public void setSsl(Boolean ssl) {
		this.ssl = Boolean.TRUE.equals(ssl);
	}

	public boolean isSslInvalidHostNameAllowed() {
		return sslInvalidHostNameAllowed;
	}

	public boolean allowsInvalidHostnames() {
		return sslInvalidHostNameAllowed;
	}

	public void setAllowInvalidHostnames(boolean allowed) {
		this.sslInvalidHostNameAllowed = allowed;
	}

	public void setSslInvalidHostNameAllowed(boolean allowed) {
		this.sslInvalidHostNameAllowed = allowed;
	}

	public String getRootCaPath() {
		return rootCaPath;
	}

	public void setRootCaPath(String rootCaPath) {
		this.rootCaPath = rootCaPath == null ? "" : rootCaPath;
	}

	public void setCaFilePath(String path) {
		setRootCaPath(path);
	}

	public String getCaFile() {
		return rootCaPath;
	}

	/**
	 * Where the trusted CA certificates come from: the operating system's store, a file, or
	 * (DEFAULT) nowhere, so that any certificate is accepted.
	 */
	public CertificatePreference getCaSource() {
		if (certificatePreference == CertificatePreference.FROM_OS) {
			return CertificatePreference.FROM_OS;
		}
		return StringUtils.isNotEmpty(rootCaPath) ? CertificatePreference.FROM_FILE : CertificatePreference.DEFAULT;
	}

	public CertificatePreference getCertificatePreference() {
		return certificatePreference;
	}

	public void setSslMode(CertificatePreference preference) {
		this.certificatePreference = preference;
	}

	public void setCertificatePreference(CertificatePreference preference) {
		this.certificatePreference = preference;
	}

	public String getClientCertPath() {
		return clientCertPath;
	}

	public void setClientCertPath(String clientCertPath) {
		this.clientCertPath = clientCertPath == null ? "" : clientCertPath;
	}

	public void setClientCertificatePath(String path) {
		setClientCertPath(path);
	}

	/** The client certificate (PEM key file) given to the tools. */
	public String getKeyFile() {
		return clientCertPath;
	}

	public EncryptedSecret getClientCertPassword() {
		return clientCertPassword;
	}

	public EncryptedSecret getKeyPassword() {
		return clientCertPassword;
	}

	public void setClientCertPassword(char[] password, boolean wipe) {
		this.clientCertPassword = password == null ? new EncryptedSecret() : new EncryptedSecret(password, wipe);
	}

	/** Keeps the client certificate's password as encrypted already (e.g. under another key store). */
	public void setClientCertPassword(EncryptedSecret password) {
		this.clientCertPassword = password == null ? new EncryptedSecret() : password;
	}

	/**
	 * Keeps the passphrase of the client certificate.
	 *
	 * @param hasSecrets whether the connection holds any secret (password or passphrase)
	 * @param wipe       whether the given array is overwritten
	 */
	public void setSslPassphrase(char[] passphrase, boolean hasSecrets, boolean wipe) {
		setClientCertPassword(passphrase, wipe);
		this.hasSecrets = hasSecrets;
	}

	public void setPassphraseEnabled(boolean enabled) {
		this.useClientCertPassword = enabled;
	}

	public boolean hasKeyPassword() {
		return useClientCertPassword && clientCertPassword.hasContent();
	}

	public boolean isUseClientCertPassword() {
		return useClientCertPassword;
	}

	public void setUseClientCertPassword(boolean useClientCertPassword) {
		this.useClientCertPassword = useClientCertPassword;
	}

	public String getSslTlsVersion() {
		return sslTlsVersion;
	}

	public void setSslTlsVersion(String sslTlsVersion) {
		this.sslTlsVersion = sslTlsVersion;
	}

	public void setSslProtocol(SslOptions options) {
		this.sslTlsVersion = options == null ? null : options.getProtocol();
	}

	public SslOptions getSslOptions() {
		return SslOptions.fromProtocol(sslTlsVersion);
	}

	public String getSniName() {
		return sniName;
	}

	public void setSniName(String sniName) {
		this.sniName = sniName;
	}

	/**
	 * Writes the trusted CA certificates of the operating system's store to a temporary PEM file
	 * (for the command line tools) and gives its path.
	 */
	public String extractOsCertificate() throws IOException {
		try {
			KeyStore store = KeyStore.getInstance(System.getProperty("os.name", "").startsWith("Windows")
					? "Windows-ROOT" : KeyStore.getDefaultType());
			if ("Windows-ROOT".equals(store.getType())) {
				store.load(null, null);
			} else {
				File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
				try (var in = Files.newInputStream(cacerts.toPath())) {
					store.load(in, null);
				}
			}
			StringBuilder pem = new StringBuilder();
			Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
			for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();) {
				Certificate cert = store.getCertificate(aliases.nextElement());
				if (cert != null) {
					pem.append("-----BEGIN CERTIFICATE-----\n").append(encoder.encodeToString(cert.getEncoded()))
							.append("\n-----END CERTIFICATE-----\n");
				}
			}
			File file = File.createTempFile("ca-", ".pem");
			file.deleteOnExit();
			Files.writeString(file.toPath(), pem.toString(), StandardCharsets.US_ASCII);
			return file.getAbsolutePath();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Could not read the certificates of the operating system", e);
		}
	}

	// ----- SSH -----

	public boolean isSshEnabled() {
		return sshEnabled;
	}

	/** Whether the connection goes through SSH: by its own SSH fields or its tunnel settings. */
	public boolean usesSshTunnel() {
		return sshEnabled || sshTunnelConfig != null && sshTunnelConfig.isEnabled();
	}

	public void setSshEnabled(boolean sshEnabled) {
		this.sshEnabled = sshEnabled;
	}

	public String getSshAddress() {
		return sshAddress;
	}

	public void setSshAddress(String sshAddress) {
		this.sshAddress = sshAddress;
	}

	public void setSshHost(String host) {
		this.sshAddress = host;
	}

	public void setSshHostname(String host) {
		this.sshAddress = host;
	}

	public String getSshPort() {
		return sshPort;
	}

	public void setSshPort(String sshPort) {
		this.sshPort = sshPort;
	}

	public String getSshUser() {
		return sshUser;
	}

	public void setSshUser(String sshUser) {
		this.sshUser = sshUser;
	}

	public void setSshUserName(String sshUser) {
		this.sshUser = sshUser;
	}

	public void setSshUsername(String sshUser) {
		this.sshUser = sshUser;
	}

	public SshAuthMethod getSshAuthMethod() {
		return sshAuthMethod;
	}

	public void setSshAuthMethod(SshAuthMethod sshAuthMethod) {
		this.sshAuthMethod = sshAuthMethod;
	}

	public EncryptedSecret getSshPassword() {
		return sshPassword;
	}

	/** The initialisation vector of the encrypted SSH password. */
	public byte[] getSshIv() {
		return sshPassword.getIv();
	}

	public void setSshPassword(char[] password, boolean wipe) {
		this.sshPassword = password == null ? new EncryptedSecret() : new EncryptedSecret(password, wipe);
	}

	/**
	 * Keeps an SSH password that is already encrypted (e.g. under another key store); the
	 * initialisation vector travels with the secret.
	 */
	public void setSshPassword(EncryptedSecret password, byte[] iv) {
		this.sshPassword = password == null ? new EncryptedSecret() : password;
	}

	public String getSshPkPath() {
		return sshPkPath;
	}

	public void setSshPkPath(String sshPkPath) {
		this.sshPkPath = sshPkPath;
	}

	public void setSshKeyFile(String path) {
		this.sshPkPath = path;
	}

	public EncryptedSecret getSshPkPassphrase() {
		return sshPkPassphrase;
	}

	public void setSshPkPassphrase(char[] passphrase, boolean wipe) {
		this.sshPkPassphrase = passphrase == null ? new EncryptedSecret() : new EncryptedSecret(passphrase, wipe);
	}

	/** Keeps the private key's passphrase as encrypted already (e.g. under another key store). */
	public void setSshPkPassphrase(EncryptedSecret passphrase) {
		this.sshPkPassphrase = passphrase == null ? new EncryptedSecret() : passphrase;
	}

	public boolean isSshUsePkPassphrase() {
		return sshUsePkPassphrase;
	}

	public void setSshUsePkPassphrase(boolean sshUsePkPassphrase) {
		this.sshUsePkPassphrase = sshUsePkPassphrase;
	}

	/** The SSH tunnel settings of a saved SSH profile, or null. */
	public SshTunnelConfig getSshTunnel() {
		return sshTunnelConfig;
	}

	/**
	 * The SSH settings the connection tunnels with (its tunnel settings, or those of its own SSH
	 * fields, which a URI or an import fills); else its tunnel settings, or null.
	 */
	public SshTunnelConfig getSshConfig() {
		return usesSshTunnel() ? ConnectionResolver.tunnelSettings(this) : sshTunnelConfig;
	}

	public void setSshTunnelConfig(SshTunnelConfig config) {
		this.sshTunnelConfig = config;
	}

	// ----- proxy -----

	public ProxyType getProxyType() {
		return proxyType;
	}

	public void setProxyType(ProxyType proxyType) {
		this.proxyType = proxyType;
	}

	public ProxyProtocol getProxyProtocol() {
		return proxyProtocol;
	}

	public void setProxyProtocol(ProxyProtocol proxyProtocol) {
		this.proxyProtocol = proxyProtocol;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public Integer getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(Integer proxyPort) {
		this.proxyPort = proxyPort;
	}

	/** The proxy settings (type, protocol, host and port) as one value; the default proxy when none is set. */
	public ConnectionProxyParameters getProxyParameters() {
		return ConnectionProxyParameters.create(proxyType == null ? ProxyType.DEFAULT : proxyType, proxyProtocol,
				proxyHost, proxyPort == null ? 0 : proxyPort);
	}

	public void setProxyParameters(ConnectionProxyParameters proxyParameters) {
		this.proxyType = proxyParameters.getProxyType();
		this.proxyProtocol = proxyParameters.getProtocol();
		this.proxyHost = proxyParameters.getHost();
		this.proxyPort = proxyParameters.getPort();
	}

	// ----- tools and shell -----

	public ToolSpec getToolSpec() {
		return toolSpec;
	}

	public void setToolSpec(ToolSpec toolSpec) {
		this.toolSpec = toolSpec;
	}

	public ToolSpec getAlternateToolSpec() {
		return alternateToolSpec;
	}

	public void setAlternateToolSpec(ToolSpec alternateToolSpec) {
		this.alternateToolSpec = alternateToolSpec;
	}

	public ToolSpec getMongodumpTool() {
		return mongodumpTool;
	}

	public void setMongodumpTool(ToolSpec mongodumpTool) {
		this.mongodumpTool = mongodumpTool;
	}

	public ToolSpec getMongorestoreTool() {
		return mongorestoreTool;
	}

	public void setMongorestoreTool(ToolSpec mongorestoreTool) {
		this.mongorestoreTool = mongorestoreTool;
	}

	public ToolVersion getToolVersion() {
		return toolVersion;
	}

	public void setToolVersion(ToolVersion toolVersion) {
		this.toolVersion = toolVersion;
	}

	public boolean isDefaultTools() {
		return defaultTools;
	}

	public void setDefaultTools(boolean defaultTools) {
		this.defaultTools = defaultTools;
	}

	public boolean isUseGlobalToolSettings() {
		return useGlobalToolSettings;
	}

	public void setUseGlobalToolSettings(boolean useGlobalToolSettings) {
		this.useGlobalToolSettings = useGlobalToolSettings;
	}

	/** Whether the connection sets its own tools (instead of the global settings). */
	public boolean isToolsConfigurable() {
		return !useGlobalToolSettings;
	}

	/**
	 * The mongorestore tool to use: the connection's own (when it does not use the global
	 * settings), otherwise the one the factory resolves.
	 */
	public ToolSpec resolveSpec(ToolFactory factory) {
		if (isToolsConfigurable() && mongorestoreTool != null) {
			return mongorestoreTool;
		}
		return factory.createTool("mongorestore");
	}

	/**
	 * The mongodump tool to use, chosen like {@link #resolveSpec}.
	 */
	public ToolSpec resolveTool(ToolFactory factory) {
		if (isToolsConfigurable() && mongodumpTool != null) {
			return mongodumpTool;
		}
		return factory.createTool("mongodump");
	}

	public ShellLocator getShellLocator() {
		return shellLocator;
	}

	public void setShellLocator(ShellLocator shellLocator) {
		this.shellLocator = shellLocator;
	}

	public ShellLocator getIntelliShell() {
		return shellLocator;
	}

	public void setIntelliShell(ShellLocator shellLocator) {
		this.shellLocator = shellLocator;
	}

	public ShellVersion getShellVersion() {
		return shellVersion;
	}

	public void setShellVersion(ShellVersion shellVersion) {
		this.shellVersion = shellVersion;
	}

	public boolean isDefaultShell() {
		return defaultShell;
	}

	public void setDefaultShell(boolean defaultShell) {
		this.defaultShell = defaultShell;
	}

	public String getCustomShellPath() {
		return customShellPath;
	}

	public void setCustomShellPath(String customShellPath) {
		this.customShellPath = customShellPath;
	}

	public boolean isCustomShellPathEnabled() {
		return customShellPathEnabled;
	}

	public void setCustomShellPathEnabled(boolean enabled) {
		this.customShellPathEnabled = enabled;
	}

	public boolean isShellOptionEnabled() {
		return shellOptionEnabled;
	}

	public void setShellOptionEnabled(boolean enabled) {
		this.shellOptionEnabled = enabled;
	}

	public Boolean getShellOptionOverride() {
		return shellOptionOverride;
	}

	public void setShellOptionOverride(Boolean override) {
		this.shellOptionOverride = override;
	}

	public boolean isUseGlobalShellSettings() {
		return useGlobalShellSettings;
	}

	public void setUseGlobalShellSettings(boolean useGlobalShellSettings) {
		this.useGlobalShellSettings = useGlobalShellSettings;
	}

	/** Whether the connection sets its own shell (instead of the global settings). */
	public boolean isShellConfigurable() {
		return !useGlobalShellSettings;
	}

	// ----- views -----

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isUseGlobalPageSize() {
		return useGlobalPageSize;
	}

	public void setUseGlobalPageSize(boolean useGlobalPageSize) {
		this.useGlobalPageSize = useGlobalPageSize;
	}

	/** Whether the connection uses the page size of the preferences. */
	public boolean usesDefaultPageSize() {
		return useGlobalPageSize;
	}

	public Boolean getAutoRunQueries() {
		return autoRunQueries;
	}

	public void setAutoRunQueries(boolean autoRunQueries) {
		this.autoRunQueries = autoRunQueries;
	}

	public boolean getQueryAssist() {
		return queryAssist;
	}

	public void setQueryAssist(boolean queryAssist) {
		this.queryAssist = queryAssist;
	}

	public boolean isReadOnlyLock() {
		return readOnlyLock;
	}

	public boolean isReadOnly() {
		return readOnlyLock;
	}

	public boolean isReadOnlyServer() {
		return readOnlyLock;
	}

	/** Whether the given collection may not be changed through this connection. */
	public boolean isReadOnly(String database, String collection) {
		return readOnlyLock;
	}

	public void setReadOnlyLock(boolean readOnlyLock) {
		this.readOnlyLock = readOnlyLock;
	}

	/** The collection history settings; a connection that sets none follows the global default. */
	public CollectionHistoryOptions getCollectionHistoryOptions() {
		if (collectionHistoryOptions == null) {
			collectionHistoryOptions = new CollectionHistoryOptions(HistoryMode.GLOBAL_DEFAULT, false, false);
		}
		return collectionHistoryOptions;
	}

	public void setCollectionHistoryOptions(CollectionHistoryOptions options) {
		this.collectionHistoryOptions = options;
	}

	/** The keyboard shortcut that opens this connection, or null. */
	public CommandId getHotkeySettings() {
		return hotkeySettings;
	}

	public void setHotkeySettings(CommandId hotkeySettings) {
		this.hotkeySettings = hotkeySettings;
	}

	// ----- ConnectionInfoBase -----

	@Override
	public boolean isFolder() {
		return folder;
	}

	// ----- FolderNode -----

	/** The root that the saved connections' folders lie below ("Local resources"). */
	@Override
	public FolderNode getRoot() {
		return ConnectionManager.getInstance().getConnections().getRootFolder();
	}

	/** Whether this is the root of the connections saved on this computer. */
	@Override
	public boolean isLocal() {
		return IdGenerator.rootId().equals(id);
	}

	/** Connections are saved into folders (and the root), not into other connections. */
	@Override
	public boolean isWritable() {
		return folder;
	}

	@Override
	public String getServer() {
		return getServerAddress();
	}

	@Override
	public String getServerText(boolean withDetails) {
		return withDetails ? getDescription() : getServerAddress();
	}

	@Override
	public String getSecurityLabel() {
		String label = authMechanism.getDisplayName();
		if (ssl) {
			label += " / TLS";
		}
		if (usesSshTunnel()) {
			label += " / SSH";
		}
		return label;
	}

	@Override
	public boolean isAuthenticationEnabled() {
		return getUseAuth();
	}

	@Override
	public void clearPassword() {
		password = new EncryptedSecret();
	}

	@Override
	public void clearCredentials() {
		username = "";
		clearPassword();
	}

	@Override
	public String getSshUserName() {
		return sshUser;
	}

	/**
	 * The proxy for this connection: none, the program's proxy (the default), or its own.
	 */
	@Override
	public Proxy toProxy() {
		if (proxyType == ProxyType.NONE) {
			return Proxy.NO_PROXY;
		}
		if (proxyType == ProxyType.CUSTOM && proxyProtocol != null && proxyHost != null && proxyPort != null) {
			return new ProxyParameters(proxyProtocol, proxyHost, proxyPort).toProxy();
		}
		return AppPreferences.getInstance().toProxy();
	}

	// ----- ResourceNode (a shared connection) -----

	@Override
	public ConnectionType getType2() {
		return ConnectionType.MONGODB_CONNECTION;
	}

	@Override
	public ResourceNode newInstance() {
		return new Connection2(this);
	}

	@Override
	public String toXml() {
		return XStreamSerializer.toXml(this);
	}

	@Override
	public String getDisplayText() {
		return getDisplayName();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Connection2 && Objects.equals(((Connection2) o).id, id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	/*
	 * XStream serialization aliases.
	 */
	public static void registerConverters(XStream stream) {
		stream.alias("connection", Connection2.class);
		EncryptedSecret.registerConverters(stream);
		stream.registerConverter(new TagConverter());
		stream.registerConverter(new TagSetConverter(stream.getMapper()));
	}

	// ----- colour and place in the tree -----

	/**
	 * The colours of the connection: its own colour and those given to names below it.
	 */
	public Settings getColorSettings() {
		if (colorSettings == null) {
			colorSettings = new Settings();
		}
		return colorSettings;
	}

	/**
	 * The connection's own colour as hex text, as the connection string carries it.
	 */
	public HexColor getColor() {
		return new HexColor();
	}

	/**
	 * The folders above the connection, outermost first, and the connection itself last.
	 *
	 * @param parentLookup finds a connection or folder by its id (null when there is none)
	 */
	public List<ConnectionInfoBase> getParents(Function<UUID, ? extends ConnectionInfoBase> parentLookup) {
		LinkedList<ConnectionInfoBase> chain = new LinkedList<>();
		ConnectionInfoBase current = this;
		while (current != null) {
			chain.addFirst(current);
			UUID parent = current.getParentId();
			current = parent == null ? null : parentLookup.apply(parent);
		}
		return chain;
	}

	/**
	 * Whether the connection can't be used: it names no server to connect to.
	 */
	public boolean isInvalid() {
		if (scheme != null && scheme.isSRV()) {
			return StringUtils.isBlank(srvHost);
		}
		if (clusterKind == ClusterKind.STANDALONE) {
			return standaloneServer == null || StringUtils.isBlank(standaloneServer.getHost());
		}
		return (servers == null || servers.isEmpty()) && (shardedHosts == null || shardedHosts.isEmpty());
	}

	/**
	 * The connection's own colour ("#rrggbb", empty for none), kept in its colour settings.
	 */
	public final class HexColor {

		public String getValue() {
			RGB rgb = getColorSettings().defaultRGB;
			return rgb == null ? "" : String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
		}

		public void setValue(String hex) {
			if (hex.isEmpty()) {
				getColorSettings().defaultRGB = null;
				return;
			}
			String digits = hex.startsWith("#") ? hex.substring(1) : hex;
			int value = Integer.parseInt(digits, 16);
			getColorSettings().defaultRGB = new RGB((value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff);
		}
	}
}
