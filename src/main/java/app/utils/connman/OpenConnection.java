package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.ClusterType;
import com.mongodb.connection.SocketStreamFactory;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.CollectionNodeType;
import app.utils.DocumentQuery;
import app.utils.NamedThread;
import app.utils.connman.model.ReplicaSetMemberDescription;
import app.utils.connman.model.ServerDescription;
import app.utils.proxy.ConnectionManagerSocketFactory;
import app.utils.document.RootNode;
import t3.utils.auth.AuthManager;
import t3.utils.connman.resolve.ConnectionResolver;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.connman.ssl.SslOptions;
import t3.utils.ssh.SshTunnel;
import t3.utils.permission.Role;
import t3.utils.ssh.SshTunnelException;
import t3.utils.stream.CommandBuilder;
import t3.utils.tls.CertificatePreference;

/**
 * An open connection to a MongoDB deployment, made from a saved connection ({@link Connection2}).
 * The driver client is created on first use and closed by {@link #close()}.
 */
public class OpenConnection {

	private final Connection2 config;
	private final String name;
	private final String sessionId = UUID.randomUUID().toString();
	private MongoClient client;
	/** The SSH tunnels the client connects through; empty without SSH. */
	private final List<SshTunnel> tunnels = new ArrayList<>();
	private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
	private volatile boolean closed;
	private MongoServerVersion serverVersion;

	/**
	 * A connection to the deployment of the saved connection; it connects on first use.
	 */
	public OpenConnection(Connection2 config) {
		this.config = config;
		this.name = config.getName();
	}

	/**
	 * A connection that only carries a name (for reporting a connection that failed); it has no
	 * saved connection and never connects.
	 */
	public OpenConnection(String name) {
		this.config = null;
		this.name = name;
	}

	// ----- identity -----

	/** The id of the saved connection; null for a name-only connection. */
	public UUID getId() {
		return config == null ? null : config.getId();
	}

	public UUID getUuid() {
		return getId();
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return config == null ? name : config.getDisplayName();
	}

	/** The saved connection this connection was made from. */
	public Connection2 getConfig() {
		return config;
	}

	public Connection2 getConfiguration() {
		return config;
	}

	public Connection2 getConnection() {
		return config;
	}

	public Connection2 getConnectionInfo() {
		return config;
	}

	public Connection2 getInfo() {
		return config;
	}

	public Connection2 getSettings() {
		return config;
	}

	public Connection2 getServerInfo() {
		return config;
	}

	public Connection2 getPermissions() {
		return config;
	}

	public Connection2 findConnection() {
		return config;
	}

	public Connection2 getDetails() {
		return config;
	}

	/** An id of this session of the connection (new for every connection object). */
	public String getSessionId() {
		return sessionId;
	}

	/** The first server's host. */
	public String getHost() {
		ServerDescription server = config == null ? null : config.getServerDescription();
		return server != null ? server.getHost() : config == null ? "" : config.getSrvHost();
	}

	/** The server address(es), e.g. "localhost:27017". */
	public String getAddress() {
		return config == null ? "" : config.getServerAddress();
	}

	/**
	 * The connection string without credentials (see {@link Connection2#getUrl()}).
	 */
	public String getUri() {
		return config == null ? "" : config.getUrl();
	}

	public String getUrl() {
		return getUri();
	}

	/** The replica set members that the driver sees (the configured ones before connecting). */
	public List getMembers() {
		List<ServerDescription> members = new ArrayList<>();
		if (client != null) {
			for (com.mongodb.connection.ServerDescription s : client.getClusterDescription().getServerDescriptions()) {
				members.add(new ReplicaSetMemberDescription(s.getAddress()));
			}
		} else if (config != null) {
			for (Object s : config.getServers()) {
				members.add(new ReplicaSetMemberDescription((ServerDescription) s));
			}
		}
		return members;
	}

	/** The primary member of the replica set as the driver sees it; null while none is known. */
	public ServerDescription getPrimary() {
		for (com.mongodb.connection.ServerDescription s : getClient().getClusterDescription().getServerDescriptions()) {
			if (s.isPrimary()) {
				return new ReplicaSetMemberDescription(s.getAddress());
			}
		}
		return null;
	}

	/**
	 * The logged-in user's role: its sub-roles are the user's roles, each with all the privileges
	 * it grants as its resources. Null when the server names no authenticated roles.
	 */
	public Role getRole() {
		Document status = getDatabase("admin").runCommand(new Document("connectionStatus", 1));
		Document authInfo = status.get("authInfo", Document.class);
		List<Document> userRoles = authInfo == null ? null : authInfo.getList("authenticatedUserRoles", Document.class);
		if (userRoles == null || userRoles.isEmpty()) {
			return null;
		}
		Role role = new Role();
		for (Document userRole : userRoles) {
			Role subRole = new Role(userRole.getString("role"), userRole.getString("db"));
			Document info = getDatabase(subRole.getDatabase()).runCommand(new Document("rolesInfo",
					new Document("role", subRole.getName()).append("db", subRole.getDatabase())).append("showPrivileges", true));
			List<Document> found = info.getList("roles", Document.class);
			if (found != null && !found.isEmpty()) {
				subRole.setResources(AuthManager.toPrivilegeList(found.get(0).getList("inheritedPrivileges", Document.class)));
			}
			role.getSubRoles().add(subRole);
		}
		return role;
	}

	/** The colours of the connection and of the names below it. */
	public Settings getColorScheme() {
		return config == null ? new Settings() : config.getColorSettings();
	}

	public Settings getColorPalette() {
		return getColorScheme();
	}

	/** The replica set name the driver found, else the configured one. */
	public String getReplicaSetName() {
		if (client != null) {
			for (com.mongodb.connection.ServerDescription s : client.getClusterDescription().getServerDescriptions()) {
				if (s.getSetName() != null) {
					return s.getSetName();
				}
			}
		}
		return config == null ? null : config.getReplicaSetName();
	}

	/** Whether both connections go to the same servers. */
	public boolean isSameServer(OpenConnection other) {
		return other != null && Objects.equals(getUri(), other.getUri());
	}

	// ----- the driver client -----

	/**
	 * The driver client; created on first use.
	 */
	public synchronized MongoClient getClient() {
		if (client == null && config != null && !closed) {
			MongoClientSettings settings = buildSettings(config);
			if (config.usesSshTunnel()) {
				settings = throughTunnels(settings);
			}
			client = MongoClients.create(settings);
			Logger.info("Connected to {} ({})", getDisplayName(), getAddress());
		}
		return client;
	}

	/**
	 * Opens an SSH tunnel to each server of the connection and points the settings at the tunnels'
	 * local ports; a single tunnel is connected to directly.
	 */
	private MongoClientSettings throughTunnels(MongoClientSettings settings) {
		List<ServerDescription> servers = new ArrayList<>();
		if (config.getClusterKind() == ClusterKind.DNS_SEEDLIST) {
			for (ServerAddress address : ConnectionResolver.resolveSeedList(config)) {
				servers.add(new ServerDescription(address.getHost(), address.getPort()));
			}
		} else {
			for (ServerAddress address : settings.getClusterSettings().getHosts()) {
				servers.add(new ServerDescription(address.getHost(), address.getPort()));
			}
		}
		try {
			tunnels.addAll(ConnectionResolver.openTunnels(config, servers));
		} catch (SshTunnelException e) {
			throw new IllegalStateException("Could not open the SSH tunnel of " + getDisplayName(), e);
		}
		List<ServerAddress> local = tunnels.stream()
				.map(tunnel -> new ServerAddress("127.0.0.1", tunnel.getLocalPort()))
				.collect(Collectors.toList());
		return MongoClientSettings.builder(settings)
				.applyToClusterSettings(b -> {
					// The driver takes no srvHost, not even null, once hosts are set.
					if (settings.getClusterSettings().getSrvHost() != null) {
						b.srvHost(null);
					}
					b.hosts(local);
					if (local.size() == 1) {
						b.mode(ClusterConnectionMode.SINGLE).requiredReplicaSetName(null);
					}
				})
				.build();
	}

	/**
	 * The driver settings for the saved connection: servers, credentials, TLS, timeouts, pool and
	 * read preference.
	 */
	static MongoClientSettings buildSettings(Connection2 c) {
		MongoClientSettings.Builder builder = MongoClientSettings.builder();
		if (c.getClusterKind() == ClusterKind.DNS_SEEDLIST) {
			builder.applyConnectionString(new com.mongodb.ConnectionString("mongodb+srv://" + c.getSrvHost()));
		} else {
			List<ServerAddress> hosts = new ArrayList<>();
			switch (c.getClusterKind()) {
			case STANDALONE:
				hosts.add(toAddress(c.getStandaloneServer()));
				break;
			case SHARDED_CLUSTER:
				for (Object s : c.getShardedHosts()) {
					hosts.add(toAddress((ServerDescription) s));
				}
				break;
			default:
				for (Object s : c.getServers()) {
					hosts.add(toAddress((ServerDescription) s));
				}
			}
			builder.applyToClusterSettings(b -> {
				b.hosts(hosts);
				if (c.getClusterKind().isReplicaSet() && StringUtils.isNotEmpty(c.getReplicaSetName())) {
					b.requiredReplicaSetName(c.getReplicaSetName());
				}
			});
		}
		builder.applyToClusterSettings(b -> {
			if (c.getClusterKind() == ClusterKind.DNS_SEEDLIST && StringUtils.isNotEmpty(c.getDnsReplicaSetName())) {
				b.requiredReplicaSetName(c.getDnsReplicaSetName());
			}
			if (c.isLoadBalanced()) {
				b.mode(ClusterConnectionMode.LOAD_BALANCED);
			}
			b.serverSelectionTimeout(c.getServerSelectionTimeout(), TimeUnit.MILLISECONDS);
		});
		builder.applyToSocketSettings(b -> b.connectTimeout(c.getConnectTimeout(), TimeUnit.MILLISECONDS)
				.readTimeout(c.getSocketTimeout(), TimeUnit.MILLISECONDS));
		builder.applyToConnectionPoolSettings(b -> {
			b.maxSize(c.getMaxPoolSize());
			if (c.getMaxIdleTime() > 0) {
				b.maxConnectionIdleTime(c.getMaxIdleTime(), TimeUnit.MILLISECONDS);
			}
		});
		builder.applyToSslSettings(b -> b.enabled(c.isSsl()).invalidHostNameAllowed(c.isSslInvalidHostNameAllowed())
				.context(sslContext(c)));
		builder.retryWrites(c.isRetryWrites());
		if (StringUtils.isNotEmpty(c.getAppName())) {
			builder.applicationName(c.getAppName());
		}
		builder.writeConcern(c.getWriteConcern());
		ReadPreferenceMode mode = c.getClusterKind() == ClusterKind.SHARDED_CLUSTER ? c.getReadPreferenceModeSharded()
				: c.getClusterKind() == ClusterKind.DNS_SEEDLIST ? c.getReadPreferenceModeDns() : c.getReadPreferenceMode();
		if (mode != null && mode != ReadPreferenceMode.DEFAULT) {
			builder.readPreference(ConnectionStringCodec.toReadPreference(mode, c.getReadPreferenceTags()));
		}
		if (!c.usesSshTunnel() && !c.isSsl() && c.toProxy().type() != java.net.Proxy.Type.DIRECT) {
			// The connection's own proxy, or the program's (Preferences, Network); the driver puts
			// no TLS over sockets of another factory, so TLS connections stay direct.
			ConnectionManagerSocketFactory proxied = new ConnectionManagerSocketFactory(c);
			builder.streamFactoryFactory((socket, ssl) -> new SocketStreamFactory(socket, ssl, proxied));
		}
		MongoCredential credential = toCredential(c);
		if (credential != null) {
			builder.credential(credential);
		}
		return builder.build();
	}

	private static ServerAddress toAddress(ServerDescription server) {
		return new ServerAddress(server.getHost(), server.getPort());
	}

	private static MongoCredential toCredential(Connection2 c) {
		String user = c.getUsername();
		String source = c.getAuthDatabase();
		char[] password = c.hasPassword() ? (char[]) c.getPassword().withPlaintext(p -> ((char[]) p).clone()) : new char[0];
		switch (c.getAuthMechanism()) {
		case NONE:
			return null;
		case SHA1:
			return MongoCredential.createScramSha1Credential(user, source, password);
		case SHA256:
			return MongoCredential.createScramSha256Credential(user, source, password);
		case X509:
			return StringUtils.isEmpty(user) ? MongoCredential.createMongoX509Credential()
					: MongoCredential.createMongoX509Credential(user);
		case KERBEROS:
			MongoCredential gssapi = MongoCredential.createGSSAPICredential(user)
					.withMechanismProperty(MongoCredential.CANONICALIZE_HOST_NAME_KEY, c.isCanonicalizeHostname());
			return StringUtils.isEmpty(c.getServiceName()) ? gssapi
					: gssapi.withMechanismProperty(MongoCredential.SERVICE_NAME_KEY, c.getServiceName());
		case LDAP:
			return MongoCredential.createPlainCredential(user, "$external", password);
		case MONGODB_AWS:
			MongoCredential aws = MongoCredential.createAwsCredential(StringUtils.isEmpty(user) ? null : user,
					password.length == 0 ? null : password);
			return StringUtils.isEmpty(c.getSessionToken()) ? aws
					: aws.withMechanismProperty(MongoCredential.AWS_SESSION_TOKEN_KEY, c.getSessionToken());
		default:
			return StringUtils.isEmpty(user) ? null : MongoCredential.createCredential(user, source, password);
		}
	}

	/**
	 * The TLS context of the connection, by its settings as the tools get them (see ConnectionArgs):
	 * the server's certificate is checked against the CA file (FROM_FILE), the system's certificates
	 * (FROM_OS) or not at all (DEFAULT); the client certificate (a PEM file with the certificate and
	 * its key, encrypted under the key password when one is set) is presented. Null without TLS.
	 */
	private static SSLContext sslContext(Connection2 c) {
		if (!c.isSsl()) {
			return null;
		}
		try {
			TrustManager[] trust = null;
			if (c.getCaSource() == CertificatePreference.DEFAULT) {
				trust = new TrustManager[] { new AnyServerCertificate() };
			} else if (c.getCaSource() == CertificatePreference.FROM_FILE) {
				KeyStore cas = KeyStore.getInstance("PKCS12");
				cas.load(null, null);
				try (InputStream in = new FileInputStream(c.getCaFile())) {
					for (Certificate ca : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
						cas.setCertificateEntry("ca" + cas.size(), ca);
					}
				}
				TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustFactory.init(cas);
				trust = trustFactory.getTrustManagers();
			}
			KeyManager[] keys = null;
			if (StringUtils.isNotEmpty(c.getKeyFile())) {
				char[] password = c.hasKeyPassword() ? c.getKeyPassword().asString().toCharArray() : new char[0];
				List<Certificate> chain = new ArrayList<>();
				PKCS8EncodedKeySpec key = null;
				try (PemReader reader = new PemReader(new FileReader(c.getKeyFile()))) {
					for (PemObject pem = reader.readPemObject(); pem != null; pem = reader.readPemObject()) {
						if (pem.getType().equals("CERTIFICATE")) {
							chain.add(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem.getContent())));
						} else if (pem.getType().equals("PRIVATE KEY")) {
							key = new PKCS8EncodedKeySpec(pem.getContent());
						} else if (pem.getType().equals("ENCRYPTED PRIVATE KEY")) {
							// PKCS#8 under PBES2, as openssl writes it; its parameters name the cipher
							EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(pem.getContent());
							String cipherName = info.getAlgParameters().toString();
							Cipher cipher = Cipher.getInstance(cipherName);
							cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(cipherName).generateSecret(new PBEKeySpec(password)),
									info.getAlgParameters());
							key = info.getKeySpec(cipher);
						}
					}
				}
				KeyStore store = KeyStore.getInstance("PKCS12");
				store.load(null, null);
				store.setKeyEntry("client", KeyFactory.getInstance(chain.get(0).getPublicKey().getAlgorithm()).generatePrivate(key),
						password, chain.toArray(new Certificate[0]));
				KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyFactory.init(store, password);
				keys = keyFactory.getKeyManagers();
			}
			SSLContext context = SSLContext.getInstance(c.getSslOptions() == SslOptions.DEFAULT ? "TLS" : c.getSslTlsVersion());
			context.init(keys, trust, null);
			return context;
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("Could not read the TLS certificates of " + c.getDisplayName(), e);
		}
	}

	/**
	 * Accepts any server certificate (the CA source DEFAULT); host names are still checked unless
	 * invalid host names are allowed.
	 */
	private static class AnyServerCertificate implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	public MongoDatabase getDatabase(String databaseName) {
		return getClient().getDatabase(databaseName);
	}

	public MongoDatabase database(String databaseName) {
		return getDatabase(databaseName);
	}

	/** Whether the client exists and the driver sees at least one reachable server. */
	public boolean isConnected() {
		MongoClient client = this.client;
		if (client == null || closed) {
			return false;
		}
		return client.getClusterDescription().getType() != ClusterType.UNKNOWN
				|| client.getClusterDescription().hasReadableServer(ReadPreference.primaryPreferred());
	}

	/**
	 * Whether the servers form a replica set: as the driver sees them once connected, else as the
	 * saved connection says.
	 */
	public boolean isReplicaSet() {
		ClusterType type = clusterType();
		return type != ClusterType.UNKNOWN ? type == ClusterType.REPLICA_SET
				: config != null && config.getClusterKind().isReplicaSet();
	}

	/**
	 * Whether the servers are a sharded cluster: as the driver sees them once connected, else as
	 * the saved connection says.
	 */
	public boolean isSharded() {
		ClusterType type = clusterType();
		return type != ClusterType.UNKNOWN ? type == ClusterType.SHARDED
				: config != null && config.getClusterKind() == ClusterKind.SHARDED_CLUSTER;
	}

	private synchronized ClusterType clusterType() {
		return client == null || closed ? ClusterType.UNKNOWN : client.getClusterDescription().getType();
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Closes the driver client; the connection cannot be used afterwards.
	 */
	public synchronized void close() {
		closed = true;
		if (client != null) {
			client.close();
			client = null;
			Logger.info("Closed the connection to {}", getDisplayName());
		}
		for (SshTunnel tunnel : tunnels) {
			try {
				tunnel.close();
			} catch (IOException e) {
				Logger.warn(e, "Could not close the SSH tunnel to {}", tunnel.getRemoteHost());
			}
		}
		tunnels.clear();
		for (ConnectionListener listener : listeners) {
			listener.onConnectionEvent(this);
		}
	}

	/**
	 * The listener is told when the connection is closed; it may remove itself meanwhile.
	 */
	public void addListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	// ----- databases and collections -----

	/** The names of the databases that the user may list. */
	public List<String> getDatabaseNames() {
		List<String> names = getClient().listDatabaseNames().into(new ArrayList<>());
		// and those listed by hand on the Authentication tab as additional visible databases
		Arrays.stream(config.getDatabases()).filter(name -> !names.contains(name)).forEach(names::add);
		// and the user's authentication database when the Authentication tab says to always show it
		if (config.isAlwaysShowAuthDb() && !names.contains(config.getAuthDatabase())) {
			names.add(config.getAuthDatabase());
		}
		return names;
	}

	public List<String> listDatabases() {
		return getDatabaseNames();
	}

	/**
	 * The collection names of the database, sorted; system collections only when asked for.
	 */
	public List<String> listCollectionsSync(String databaseName, boolean includeSystem) {
		List<String> names = getDatabase(databaseName).listCollectionNames().into(new ArrayList<>());
		return names.stream().filter(n -> includeSystem || !isSystemCollection(databaseName, n)).sorted()
				.collect(Collectors.toList());
	}

	/**
	 * The views of the database, with what each is defined on and its pipeline.
	 */
	public List<ViewInfo> listViews(String databaseName) {
		List<ViewInfo> views = new ArrayList<>();
		for (Document info : getDatabase(databaseName).listCollections().filter(new Document("type", "view"))) {
			Document options = info.get("options", new Document());
			views.add(new ViewInfo(info.getString("name"), options.getString("viewOn"), options.getList("pipeline", Document.class)));
		}
		return views;
	}

	public List<String> fetchCollectionNames(String databaseName, boolean includeSystem) {
		return listCollectionsSync(databaseName, includeSystem);
	}

	/**
	 * The collection names of the database, read at once; a failure goes to onError and gives an
	 * empty list.
	 */
	public List<String> fetchCollectionNames(String databaseName, boolean includeSystem, Consumer<Throwable> onError,
			boolean sorted) {
		return listCollectionNames(databaseName, includeSystem, onError, sorted);
	}

	/**
	 * The collection names of the database; a failure is logged and gives an empty list.
	 */
	public List<String> listCollectionNames(String databaseName, boolean includeSystem, boolean sorted) {
		return listCollectionNames(databaseName, includeSystem,
				e -> Logger.warn(e, "Could not list the collections of {}", databaseName), sorted);
	}

	/**
	 * The collection names of the database; a failure goes to onError and gives an empty list.
	 */
	public List<String> listCollectionNames(String databaseName, boolean includeSystem, Consumer<Throwable> onError,
			boolean sorted) {
		try {
			List<String> names = listCollectionsSync(databaseName, includeSystem);
			if (!sorted) {
				return names;
			}
			return names.stream().sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList());
		} catch (RuntimeException e) {
			onError.accept(e);
			return new ArrayList<>();
		}
	}

	private Document collectionInfo(String databaseName, String collectionName) {
		return getClient() == null ? null
				: getDatabase(databaseName).listCollections().filter(new Document("name", collectionName)).first();
	}

	/** Whether the collection is a time series collection; null when it does not exist or the connection is closed. */
	public Boolean isTimeSeries(String databaseName, String collectionName) {
		Document info = collectionInfo(databaseName, collectionName);
		return info == null ? null : "timeseries".equals(info.getString("type"));
	}

	public Boolean isTimeseries(String databaseName, String collectionName) {
		return isTimeSeries(databaseName, collectionName);
	}

	/** Whether the collection is a clustered collection; null when it does not exist or the connection is closed. */
	public Boolean isClustered(String databaseName, String collectionName) {
		Document info = collectionInfo(databaseName, collectionName);
		if (info == null) {
			return null;
		}
		Document options = info.get("options", Document.class);
		return options != null && options.containsKey("clusteredIndex");
	}

	// ----- server version -----

	/**
	 * The version of the server, read once with buildInfo.
	 */
	public synchronized MongoServerVersion getServerVersion() {
		if (serverVersion == null) {
			Document buildInfo = getDatabase("admin").runCommand(new Document("buildInfo", 1));
			serverVersion = MongoServerVersion.parseOrDefault(buildInfo.getString("version"),
					MongoServerVersion.DEFAULT_VERSION);
		}
		return serverVersion;
	}

	/** Whether the server's version is the given one or later. */
	public boolean supports(MongoServerVersion version) {
		return getServerVersion().isAtLeast(version);
	}

	public boolean supportsVersion(MongoServerVersion version) {
		return supports(version);
	}

	public boolean isAtLeast(MongoServerVersion version) {
		return supports(version);
	}

	public boolean isVersionAtLeast(MongoServerVersion version) {
		return supports(version);
	}

	public boolean isCompatibleWith(MongoServerVersion version) {
		return supports(version);
	}

	// ----- names for titles and labels -----

	/** Whether the collection is one of the server's own (system.*). */
	public static boolean isSystemCollection(String databaseName, String collectionName) {
		return collectionName != null && collectionName.startsWith("system.");
	}

	/**
	 * Loads the names of the collection's indexes on a thread named by the key (see indexKey).
	 */
	public ListenableFuture<List<String>> listIndexes(String databaseName, String collectionName, String key) {
		ListenableFutureTask<List<String>> task = ListenableFutureTask.create(() -> getDatabase(databaseName)
				.getCollection(collectionName).listIndexes().map(index -> index.getString("name")).into(new ArrayList<>()));
		new NamedThread(task, "Indexes " + key).start();
		return task;
	}

	/**
	 * Reads the collection's indexes again in the background (not those of a system collection);
	 * a failure is handed to onError.
	 */
	public void reloadIndexes(String databaseName, String collectionName, boolean systemCollection, Consumer<Throwable> onError) {
		if (systemCollection) {
			return;
		}
		ListenableFuture<List<String>> names = listIndexes(databaseName, collectionName, indexKey(databaseName, collectionName));
		names.addListener(() -> {
			try {
				names.get();
			} catch (ExecutionException e) {
				onError.accept(e.getCause());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, Runnable::run);
	}

	/** The key that identifies the indexes of a collection, e.g. "db.coll". */
	public static String indexKey(String databaseName, String collectionName) {
		return databaseName + "." + collectionName;
	}

	private static String nameOf(String name) {
		return name == null ? "" : name;
	}

	/** The database's name as shown in titles and labels. */
	public static String databaseLabel(OpenConnection connection, String databaseName) {
		return nameOf(databaseName);
	}

	/** The collection's name as shown in titles and labels. */
	public static String collectionLabel(OpenConnection connection, String databaseName, String collectionName) {
		return nameOf(collectionName);
	}

	public static String databaseDisplayName(OpenConnection connection, String databaseName) {
		return databaseLabel(connection, databaseName);
	}

	public static String collectionDisplayName(OpenConnection connection, String databaseName, String collectionName) {
		return collectionLabel(connection, databaseName, collectionName);
	}

	public static String describe(OpenConnection connection, String databaseName) {
		return databaseLabel(connection, databaseName);
	}

	public static String describeCollection(OpenConnection connection, String databaseName, String collectionName) {
		return collectionLabel(connection, databaseName, collectionName);
	}

	public static String buildPrefix(OpenConnection connection, String databaseName) {
		return databaseLabel(connection, databaseName);
	}

	/** The name of a database item (collection, view, bucket) for a tab title. */
	public static String buildInfo(OpenConnection connection, String databaseName, String name, CollectionNodeType type) {
		return nameOf(name);
	}

	public static String getDatabaseTitle(OpenConnection connection, String databaseName) {
		return databaseLabel(connection, databaseName);
	}

	public static String getCollectionTitle(OpenConnection connection, String databaseName, String collectionName) {
		return collectionLabel(connection, databaseName, collectionName);
	}

	public static String databaseUrl(OpenConnection connection, String databaseName) {
		return databaseLabel(connection, databaseName);
	}

	public static String collectionUrl(OpenConnection connection, String databaseName, String collectionName) {
		return collectionLabel(connection, databaseName, collectionName);
	}

	public static StyledString getDatabaseLabel(OpenConnection connection, String databaseName) {
		return new StyledString(databaseLabel(connection, databaseName));
	}

	public static StyledString getCollectionLabel(OpenConnection connection, String databaseName, String collectionName) {
		return new StyledString(collectionLabel(connection, databaseName, collectionName));
	}

	/** The connection's name and the database, e.g. "Local > shop". */
	public static String formatDatabase(OpenConnection connection, String databaseName) {
		String connectionName = connection == null ? "" : connection.getDisplayName();
		return connectionName + " > " + nameOf(databaseName);
	}

	/** The connection's name, the database and the collection, e.g. "Local > shop > orders". */
	public static String formatCollection(OpenConnection connection, String databaseName, String collectionName) {
		return formatDatabase(connection, databaseName) + " > " + nameOf(collectionName);
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	// ----- statistics -----

	/**
	 * Reads statistics of the collections on this connection.
	 */
	public Statistics getStatistics() {
		return new Statistics();
	}

	/**
	 * The statistics of a collection, read with the collStats command.
	 */
	public final class Statistics {

		/**
		 * The collection's statistics (count, avgObjSize, ...) and how many milliseconds the server
		 * took to answer a ping; null when they could not be read within the time.
		 */
		public Pair<RootNode, Integer> fetchStats(String databaseName, String collectionName, int timeoutMs) {
			try {
				MongoDatabase database = getDatabase(databaseName);
				long start = System.nanoTime();
				database.runCommand(new Document("ping", 1));
				int latency = (int) TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
				Document stats = database.runCommand(new Document("collStats", collectionName).append("maxTimeMS", timeoutMs));
				return new Pair<>(CommandBuilder.fromDocument(stats), latency);
			} catch (RuntimeException e) {
				Logger.debug(e, "No statistics of {}.{}", databaseName, collectionName);
				return null;
			}
		}

		/**
		 * The size of one index of the collection (indexSize, from the collection's collStats); an
		 * empty document when the server reports none for the index.
		 */
		public Document indexStats(MongoDatabase database, String collectionName, String indexName) {
			Document sizes = database.runCommand(new Document("collStats", collectionName)).get("indexSizes", Document.class);
			Document stats = new Document();
			if (sizes != null && sizes.get(indexName) != null) {
				stats.append("indexSize", sizes.get(indexName));
			}
			return stats;
		}

		/**
		 * Reads the database's statistics (dbStats) in the background; they go to onResult, a
		 * failure to onError.
		 */
		public void databaseStats(String databaseName, Consumer<RootNode> onResult, Consumer<Throwable> onError) {
			readInBackground("Database statistics", () -> CommandBuilder.fromDocument(getDatabase(databaseName)
					.runCommand(new Document("dbStats", 1))), onResult, onError);
		}

		/**
		 * Reads the collection's statistics (collStats) in the background; they go to onResult, a
		 * failure to onError.
		 */
		public void collectionStats(String databaseName, String collectionName, Consumer<RootNode> onResult,
				Consumer<Throwable> onError) {
			readInBackground("Collection statistics", () -> CommandBuilder.fromDocument(getDatabase(databaseName)
					.runCommand(new Document("collStats", collectionName))), onResult, onError);
		}

		/**
		 * Reads the server's build info in the background, as a result of one document; it goes to
		 * onResult, a failure to onError.
		 */
		public void serverBuildInfo(OpenConnection connection, Consumer<DocumentQuery> onResult, Consumer<Throwable> onError) {
			readInBackground("Server build info", () -> {
				RootNode info = CommandBuilder.fromDocument(connection.getDatabase("admin").runCommand(new Document("buildInfo", 1)));
				info.setName("(1) {build info}");
				DocumentQuery result = new DocumentQuery();
				result.addDocument(info);
				return result;
			}, onResult, onError);
		}

		/**
		 * Reads the statistics of each collection of the database in the background, one document
		 * per collection; they go to onResult, a failure to onError.
		 */
		public void allCollectionStats(OpenConnection connection, String databaseName, Function<DocumentQuery, ?> onResult,
				Consumer<Throwable> onError) {
			readInBackground("Collection statistics", () -> {
				DocumentQuery result = new DocumentQuery();
				int number = 0;
				// a view has no statistics of its own (the server refuses collStats on it)
				List<String> views = connection.getDatabase(databaseName).listCollections().into(new ArrayList<>()).stream()
						.filter(info -> "view".equals(info.getString("type"))).map(info -> info.getString("name")).collect(Collectors.toList());
				for (String collection : connection.listCollectionsSync(databaseName, false)) {
					if (views.contains(collection))
						continue;
					RootNode stats = CommandBuilder.fromDocument(connection.getDatabase(databaseName)
							.runCommand(new Document("collStats", collection)));
					stats.setName("(" + ++number + ") " + collection);
					result.addDocument(stats);
				}
				return result;
			}, onResult::apply, onError);
		}

		private <T> void readInBackground(String name, Supplier<T> read, Consumer<T> onResult, Consumer<Throwable> onError) {
			new NamedThread(() -> {
				T result;
				try {
					result = read.get();
				} catch (RuntimeException e) {
					onError.accept(e);
					return;
				}
				onResult.accept(result);
			}, name).start();
		}
	}
}
