package t3.veltavio.connection;

import java.net.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.thoughtworks.xstream.XStream;

import app.sharing.ConnectionType;
import app.sharing.ResourceNode;
import app.utils.XStreamSerializer;
import app.utils.connman.ConnectionInfoBase;
import app.utils.connman.model.ServerDescription;
import app.utils.proxy.ConnectionProxyParameters;
import convert.veltavio.SqlFormat;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.preferences.AppPreferences;
import t3.utils.ssh.SshTunnelConfig;

/**
 * A saved connection to a SQL database: its server, database (or Oracle service), login, SSH
 * tunnel, proxy and driver properties. The password is kept encrypted ({@link EncryptedSecret}).
 * Saved with XStream; the SQL-specific fields are written by {@link ConnectionConverter}.
 */
public class SqlConnectionInfo extends ResourceNode implements ConnectionInfoBase {

	private UUID id = UUID.randomUUID();
	private String name = "";
	private UUID folderId;
	private ServerDescription server;
	private String username = "";
	private EncryptedSecret password = new EncryptedSecret();
	private SshTunnelConfig sshTunnel = new SshTunnelConfig();
	private ConnectionProxyParameters proxy;

	String database;
	String serviceName;
	SqlFormat format;
	/** The Oracle login role, by constant name (see {@link SqlConnectionRole}). */
	String roleString;
	Map<String, String> properties = new HashMap<>();
	boolean trustServerCertificate;

	public SqlConnectionInfo() {
	}

	/**
	 * A copy of the connection, with the same id (for editing it in a dialog).
	 */
	public SqlConnectionInfo(SqlConnectionInfo other) {
		copyFrom(other, true);
	}

	/**
	 * Takes over every setting of the other connection.
	 *
	 * @param withIdentity whether its id is taken over too
	 */
	public void copyFrom(SqlConnectionInfo other, boolean withIdentity) {
		if (withIdentity) {
			id = other.id;
		}
		name = other.name;
		folderId = other.folderId;
		server = other.server == null ? null : new ServerDescription(other.server);
		username = other.username;
		password = new EncryptedSecret(other.password);
		sshTunnel = other.sshTunnel == null ? null : new SshTunnelConfig(other.sshTunnel);
		proxy = other.proxy;
		database = other.database;
		serviceName = other.serviceName;
		format = other.format;
		roleString = other.roleString;
		properties = new HashMap<>(other.properties == null ? Collections.emptyMap() : other.properties);
		trustServerCertificate = other.trustServerCertificate;
	}

	public static void registerConverters(XStream stream) {
		stream.alias("sqlConnection", SqlConnectionInfo.class);
		EncryptedSecret.registerConverters(stream);
	}

	// ---------------------------------------------------------------- identity

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public UUID getFolderId() {
		return folderId;
	}

	public void setFolderId(UUID folderId) {
		this.folderId = folderId;
	}

	@Override
	public UUID getParentId() {
		return folderId;
	}

	@Override
	public void setParentId(UUID parentId) {
		this.folderId = parentId;
	}

	@Override
	public void setId(UUID id) {
		this.id = id;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	// ---------------------------------------------------------------- database

	public SqlFormat getSqlFormat() {
		return format;
	}

	public void setSqlFormat(SqlFormat format) {
		this.format = format;
	}

	public SqlFormat getFormat() {
		return format;
	}

	public SqlFormat getDatabaseType() {
		return format;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	/** The Oracle service name. */
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/** The Oracle login role; DEFAULT when none is set. */
	public SqlConnectionRole getRole() {
		return roleString == null || roleString.isEmpty() ? SqlConnectionRole.DEFAULT
				: SqlConnectionRole.valueOf(roleString);
	}

	public void setRole(SqlConnectionRole role) {
		this.roleString = role == null ? null : role.name();
	}

	/** Whether the server's TLS certificate is trusted without checking (SQL Server). */
	public Boolean isTrustServerCertificate() {
		return trustServerCertificate;
	}

	public void setTrustServerCertificate(Boolean trust) {
		this.trustServerCertificate = Boolean.TRUE.equals(trust);
	}

	/** The driver properties, by name; changed in place. */
	public Map<String, String> getCustomProperties() {
		if (properties == null) {
			properties = new HashMap<>();
		}
		return properties;
	}

	// ---------------------------------------------------------------- server

	public void setServer(ServerDescription server) {
		this.server = server;
	}

	/** The server as a list (a SQL connection has one). */
	public List<ServerDescription> getServers() {
		return server == null ? Collections.emptyList() : Collections.singletonList(server);
	}

	@Override
	public String getServer() {
		return server == null ? "" : server.getAddress();
	}

	/** The server as entered (null while none is). */
	public ServerDescription getServerDescription() {
		return server;
	}

	@Override
	public String getServerText(boolean withDetails) {
		return withDetails && format != null ? format.getDisplayName() + ": " + getServer() : getServer();
	}

	/**
	 * "name (database: host:port)"; with details the database's kind and the login are added.
	 */
	public String getDescription(boolean withDetails) {
		StringBuilder s = new StringBuilder(name).append(" (");
		if (withDetails && format != null) {
			s.append(format.getDisplayName()).append(' ');
		}
		if (database != null && !database.isEmpty()) {
			s.append(database).append('@');
		}
		s.append(getServer());
		if (withDetails && username != null && !username.isEmpty()) {
			s.append(", user ").append(username);
		}
		return s.append(')').toString();
	}

	public String describe(boolean withDetails) {
		return getDescription(withDetails);
	}

	// ---------------------------------------------------------------- login

	@Override
	public String getSecurityLabel() {
		String label = isAuthenticationEnabled() ? "Password" : "None";
		if (sshTunnel != null && sshTunnel.isEnabled()) {
			label += " / SSH";
		}
		return label;
	}

	@Override
	public String getUsername() {
		return username;
	}

	public String getUserName() {
		return username;
	}

	@Override
	public void setUsername(String username) {
		this.username = username;
	}

	public EncryptedSecret getPassword() {
		return password;
	}

	public void setPassword(EncryptedSecret password) {
		this.password = password == null ? new EncryptedSecret() : password;
	}

	@Override
	public boolean isAuthenticationEnabled() {
		return username != null && !username.isEmpty();
	}

	/** The user name without the blanks around it (as pasted), and empty when none is set. */
	@Override
	public void prepare() {
		username = username == null ? "" : username.strip();
	}

	@Override
	public boolean hasPassword() {
		return password != null && password.hasContent();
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

	// ---------------------------------------------------------------- SSH and proxy

	public SshTunnelConfig getSshTunnel() {
		return sshTunnel;
	}

	public SshTunnelConfig getSshSettings() {
		return sshTunnel;
	}

	public void setSshSettings(SshTunnelConfig sshTunnel) {
		this.sshTunnel = sshTunnel;
	}

	@Override
	public String getSshUserName() {
		return sshTunnel == null ? null : sshTunnel.getUsername();
	}

	/** The connection's own proxy; null for the program's proxy. */
	public ConnectionProxyParameters getProxySettings() {
		return proxy;
	}

	public void setProxySettings(ConnectionProxyParameters proxy) {
		this.proxy = proxy;
	}

	@Override
	public Proxy toProxy() {
		return proxy != null ? proxy.toProxy() : AppPreferences.getInstance().toProxy();
	}

	// ---------------------------------------------------------------- ResourceNode (a shared connection)

	@Override
	public ConnectionType getType2() {
		return ConnectionType.SQL_CONNECTION;
	}

	@Override
	public ResourceNode newInstance() {
		return new SqlConnectionInfo(this);
	}

	@Override
	public String toXml() {
		return XStreamSerializer.toXml(this);
	}

	@Override
	public String getDisplayText() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
