package app.utils.connman;

import java.net.Proxy;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import app.sharing.ResourceNode;
import app.utils.XStreamSerializer;
import app.utils.proxy.ProxyType;
import t3.sharing.AppContext;
import t3.utils.keystore.dialog.EncryptedSecret;

/**
 * What the connection tree and the sharing dialogs know of a saved connection (MongoDB or SQL):
 * its identity and place in the folders, where it goes, and the credentials it holds.
 */
public interface ConnectionInfoBase {

	UUID getId();

	String getName();

	/** The id of the folder that holds the connection; null at the top. */
	UUID getParentId();

	/** Whether this is a folder of connections rather than a connection. */
	boolean isFolder();

	/** The server(s) the connection goes to, e.g. "localhost:27017". */
	String getServer();

	/**
	 * The server(s) as shown in the connection list.
	 *
	 * @param withDetails whether the kind of deployment is added (e.g. "Replica Set: ...")
	 */
	String getServerText(boolean withDetails);

	/** How the connection authenticates and secures its traffic, e.g. "SCRAM-SHA-256 / TLS". */
	String getSecurityLabel();

	String getUsername();

	void setUsername(String username);

	/** Whether the connection authenticates at all. */
	boolean isAuthenticationEnabled();

	/** Readies the user name for the authentication checks and the export that read it. */
	void prepare();

	EncryptedSecret getPassword();

	void setPassword(EncryptedSecret password);

	boolean hasPassword();

	/** Removes the stored password. */
	void clearPassword();

	/** Removes the stored user name and password. */
	void clearCredentials();

	/** The user name of the SSH tunnel. */
	String getSshUserName();

	/** The proxy that connections go through. */
	Proxy toProxy();

	default UUID getUuid() {
		return getId();
	}

	default UUID getFolderId() {
		return getParentId();
	}

	/** Whether this node groups other nodes (a folder). */
	default boolean isGroup() {
		return isFolder();
	}

	default boolean isContainer() {
		return isFolder();
	}

	default String getSecurity() {
		return getSecurityLabel();
	}

	default String getSecurityType() {
		return getSecurityLabel();
	}

	/** The user name of the database login. */
	default String getAuthUser() {
		return getUsername();
	}

	default void setAuthUser(String user) {
		setUsername(user);
	}

	default boolean hasUserName() {
		return StringUtils.isNotEmpty(getUsername());
	}

	default boolean hasStoredUserName() {
		return hasUserName();
	}

	/** Whether a user name can be copied with the connection (it authenticates by name). */
	default boolean canCopyUserName() {
		return isAuthenticationEnabled() && hasUserName();
	}

	/** The stored user name, offered when credentials are asked for. */
	default String getStoredValue() {
		return getUsername();
	}

	/** Whether the connection can be shared without giving away a secret. */
	default boolean isCredentialShareable() {
		return !hasPassword();
	}

	/** Whether the stored password may be copied when the connection is shared. */
	default boolean allowsPasswordCopy() {
		return hasPassword();
	}

	/** Connections use the program's proxy setting unless they set their own. */
	static ProxyType defaultProxyType() {
		return ProxyType.DEFAULT;
	}

	/**
	 * The connection (MongoDB or SQL) that a shared resource holds, read from its stored XML and
	 * placed in the folder that the resource's metadata names.
	 */
	static ResourceNode createResource(String xml, AppContext context) {
		ResourceNode connection = (ResourceNode) XStreamSerializer.fromXML(xml);
		if (context != null && context.getParentId() != null) {
			connection.setParentId(UUID.fromString(context.getParentId()));
		}
		return connection;
	}

	/** A timestamp as stored in saved connections (ISO-8601). */
	static String formatTimestamp(Instant instant) {
		return instant == null ? null : instant.toString();
	}

	/** The timestamp of {@link #formatTimestamp}, or null when the text is none. */
	static Instant parseTimestamp(String text) {
		try {
			return text == null ? null : Instant.parse(text);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/** The connection's name and the database, e.g. "Local > shop". */
	static String formatDatabase(ConnectionInfoBase connection, String databaseName) {
		return (connection == null ? "" : connection.getName()) + " > " + StringUtils.defaultString(databaseName);
	}

	/** The connection's name, the database and the collection, e.g. "Local > shop > orders". */
	static String formatCollection(ConnectionInfoBase connection, String databaseName, String collectionName) {
		return formatDatabase(connection, databaseName) + " > " + StringUtils.defaultString(collectionName);
	}

	/** The database's name as shown in labels (as OpenConnection.databaseLabel). */
	static String databaseLabel(ConnectionInfoBase connection, String databaseName) {
		return StringUtils.defaultString(databaseName);
	}

	/** The collection's name as shown in labels (as OpenConnection.collectionLabel). */
	static String collectionLabel(ConnectionInfoBase connection, String databaseName, String collectionName) {
		return StringUtils.defaultString(collectionName);
	}
}
