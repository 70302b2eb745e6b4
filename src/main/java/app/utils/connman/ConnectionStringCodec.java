/*
 * Converts between the Connection2 model and MongoDB connection-string URIs, including extra
 * options whose keys start with "3t" that carry settings such as the SSH tunnel, certificates,
 * proxy, tools and shell. Parsing first collects those options with parseTagParams and removes
 * them with stripTagParams. It then hands the plain URI to the driver's MongoClientURI and
 * ConnectionString, copies what the driver reports into a new Connection2, and overlays the "3t"
 * values read through getFirstNonEmptyValue. Encoding goes the other way: toConnectionString
 * builds the scheme, credentials, hosts and path, gathers options in an insertion-ordered set, and
 * adds the "3t" options only in compact mode. parseConnectionStrings and exportConnections apply
 * these to a text block where entries are separated by blank lines and lines starting with "//"
 * are comments.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.mongodb.AuthenticationMechanism;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoCredential;
import com.mongodb.ReadPreference;
import com.mongodb.TagSet;
import com.mongodb.TaggableReadPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import t3.utils.tls.CertificatePreference;
import t3.utils.connman.handlers.AuthHandlerFactory;
import t3.utils.connman.handlers.ExtraOptionsFactory;
import t3.utils.connman.parsing.TagSetParser;
import app.utils.connman.model.InvalidHostException;
import app.utils.connman.model.ServerDescription;
import app.utils.connman.model.ShardedServerDescription;
import t3.utils.exec.ShellLocator;
import t3.utils.exec.ShellResolver;
import t3.utils.exec.ShellSource;
import t3.utils.exec.ShellVersion;
import t3.utils.gui.dialogs.DialogUtils;
import app.utils.proxy.ProxyProtocol;
import app.utils.proxy.ProxyType;
import t3.utils.ssh.SshAuthMethod;
import t3.utils.ssh.SshTunnelConfig;
import t3.utils.tools.ToolFactory;
import t3.utils.tools.ToolSource;
import t3.utils.tools.ToolSpec;
import t3.utils.tools.ToolVersion;
import t3.utils.policy.AiHelperPolicy;

/**
 * Holds no state; every member is static, so the parse and encode methods can be called from any
 * context without setup.
 */
public final class ConnectionStringCodec {

    /**
     * Written as the 3t.uriVersion option by toConnectionString in compact mode;
     * parseConnectionString logs a warning when the version it reads is lower, which includes 1
     * for a missing value and 0 for an unparseable one.
     */
    private static final Integer CURRENT_URI_VERSION = 3;

    /**
     * parseConnectionString rejects longer input with IllegalArgumentException before any parsing,
     * so a string of 8192 characters is accepted and one of 8193 is not; parseConnectionStrings
     * catches this and drops that entry.
     */
    private static final int MAX_URI_LENGTH = 8192;

    /**
     * Keys are matched without regard to case on parse, because parseTagParams lowercases the keys
     * it stores and getFirstNonEmptyValue lowercases each key it looks up, so "3t.sshPKPath" and
     * "3t.sshpkpath" find the same values.
     */
    private static final String KEY_URI_VERSION = "3t.uriVersion";
    private static final String KEY_CONNECTION_NAME = "3t.connection.name";
    private static final String KEY_SSH = "3t.ssh";
    private static final String KEY_SSH_ADDRESS = "3t.sshAddress";
    private static final String KEY_SSH_PORT = "3t.sshPort";
    private static final String KEY_SSH_AUTH_MODE = "3t.sshAuthMode";
    private static final String KEY_SSH_PK_PATH = "3t.sshPKPath";
    private static final String KEY_SSH_PK_PASSPHRASE = "3t.sshPKPassphrase";
    private static final String KEY_SSH_USE_PK_PASSPHRASE = "3t.sshUsePKPassphrase";
    private static final String KEY_SSH_PASSWORD = "3t.sshPassword";
    private static final String KEY_SSH_USER = "3t.sshUser";
    private static final String KEY_DATABASES = "3t.databases";
    private static final String KEY_ALWAYS_SHOW_AUTH_DB = "3t.alwaysShowAuthDB";
    private static final String KEY_ALWAYS_SHOW_DB_FROM_USER_ROLE = "3t.alwaysShowDBFromUserRole";
    private static final String KEY_REALM = "3t.realm";
    private static final String KEY_KDC = "3t.kdc";
    private static final String KEY_DEFAULT_COLOR = "3t.defaultColor";

    private static final String KEY_CLIENT_CERT_PATH = "3t.clientCertPath";
    private static final String KEY_CLIENT_CERT_PASSWORD = "3t.clientCertPassword";
    private static final String KEY_USE_CLIENT_CERT_PASSWORD = "3t.useClientCertPassword";

    private static final String KEY_ROOT_CA_PATH = "3t.rootCAPath";
    private static final String KEY_CERTIFICATE_PREFERENCE = "3t.certificatePreference";
    private static final String KEY_SNI_NAME = "3t.sniName";
    private static final String KEY_SSL_TLS_VERSION = "3t.sslTlsVersion";

    private static final String KEY_GROUP = "3t.group";

    /**
     * Stands in for an empty user name so that the driver accepts a URI with "@" but no user;
     * parseConnectionString maps it back to an empty name, and toConnectionString writes it when
     * the name is left out or empty.
     */
    public static final String USER_PLACEHOLDER = "<3t__user>";

    /**
     * Read only during parsing, never written; when present it is applied after the standard
     * socketTimeoutMS value and so replaces it.
     */
    @Deprecated
    private static final String KEY_SOCKET_TIMEOUT = "3t.socketTimeout";
    @Deprecated
    private static final String KEY_CONNECT_TIMEOUT = "3t.connectTimeout";

    private static final String KEY_PROXY_TYPE = "3t.proxyType";
    private static final String KEY_PROXY_PROTOCOL = "3t.proxyProtocol";
    private static final String KEY_PROXY_HOST = "3t.proxyHost";
    private static final String KEY_PROXY_PORT = "3t.proxyPort";

    private static final String KEY_BUNDLED_TOOLS_VERSION = "3t.bundledToolsVersion";
    private static final String KEY_INTELLI_SHELL_SOURCE = "3t.intelliShellSource";
    private static final String KEY_INTELLI_SHELL_PATH = "3t.intelliShellPath";
    private static final String KEY_INTELLI_SHELL_VERSION = "3t.intelliShellVersion";

    private static final String KEY_MONGODUMP_SOURCE = "3t.mongodumpSource";
    private static final String KEY_MONGODUMP_PATH = "3t.mongodumpPath";
    private static final String KEY_MONGODUMP_VERSION = "3t.mongodumpVersion";

    private static final String KEY_MONGORESTORE_SOURCE = "3t.mongorestoreSource";
    private static final String KEY_MONGORESTORE_PATH = "3t.mongorestorePath";
    private static final String KEY_MONGORESTORE_VERSION = "3t.mongorestoreVersion";
    private static final String KEY_BUNDLED_SHELL_VERSION = "3t.bundledShellVersion";
    private static final String KEY_AUTO_RUN_QUERIES = "3t.autoRunQueries";
    private static final String KEY_QUERY_ASSIST = "3t.queryAssist";

    /**
     * These older keys are passed to getFirstNonEmptyValue after their current counterparts, so
     * they are used only when the current key is missing or empty; the encoder writes only the
     * current keys.
     */
    @Deprecated
    private static final String KEY_X509_ROOT_CA_PATH = "3t.x509RootCAPath";
    @Deprecated
    private static final String KEY_X509_CLIENT_CERT_PATH = "3t.x509ClientCertPath";
    @Deprecated
    private static final String KEY_X509_CLIENT_CERT_PASSWORD = "3t.x509ClientCertPassword";
    @Deprecated
    private static final String KEY_X509_USE_CLIENT_CERT_PASSWORD = "3t.x509UseClientCertPassword";

    /**
     * Tries the keys in the order given and, for each key, its values in the order they appeared
     * in the URI; the first non-null, non-empty value wins. Example: with 3t.clientcertpath
     * holding [""] and 3t.x509clientcertpath holding ["/a.pem"], the result is "/a.pem". An empty
     * string rather than null means nothing was found, so callers test isEmpty.
     */
    private static String getFirstNonEmptyValue(Map params, String... keys) {
        for (String key : keys) {
            // Lowercased to match the keys stored by parseTagParams.
            key = key.toLowerCase();
            if (params.containsKey(key)) {
                List values = (List) params.get(key);
                for (Object value : values) {
                    String str = (String) value;
                    if (str != null && !str.isEmpty()) {
                        return str;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Maps each lowercased 3t key to all of its values in input order, so a repeated key keeps
     * every value. Tags without "=" and keys not starting with "3t" are skipped. Values are not
     * URL-decoded; the encoder's "&amp;" becomes "&" again.
     */
    private static Map parseTagParams(String str) {
        Map params = new HashMap();
        for (String tag : new TagSetParser(str).getTags()) {
            int index = tag.indexOf("=");
            if (index >= 0) {
                String key = tag.substring(0, index).toLowerCase();
                if (!key.startsWith("3t")) {
                    continue;
                }
                // The encoder writes each "&" in password and database values as "&amp;", so this
                // turns it back into the original character.
                String value = tag.substring(index + 1).replace("&amp;", "&");
                // An existing list is reused, so a key that appears several times keeps all of its
                // values, in order.
                List values = (List) params.get(key);
                if (values == null) {
                    values = new ArrayList(1);
                }
                values.add(value);
                params.put(key, values);
            }
        }
        return params;
    }

    /**
     * Removes from the raw string every tag that starts with "3t", leaving the standard options
     * for the driver. A tag that is followed by another tag has "&" appended first, so its
     * separator is removed with it and no doubled "&" is left behind.
     */
    private static String stripTagParams(String str) {
        Iterator iter = new TagSetParser(str).getTags().iterator();
        while (iter.hasNext()) {
            String tag = (String) iter.next();
            if (tag.startsWith("3t")) {
                if (iter.hasNext()) {
                    tag = tag + "&";
                }
                // Pattern.quote makes the tag match as literal text, so characters such as "." or
                // "+" in a value are not read as regex syntax; each occurrence of that text in the
                // string is removed.
                str = str.replaceAll(Pattern.quote(tag), "");
            }
        }
        return str;
    }

    /**
     * Null tags become an empty list so the driver factories always get a list. Any mode not named
     * in the switch, such as PRIMARY or DEFAULT, yields primary(), which takes no tags, so tags
     * given with those modes are dropped.
     */
    public static ReadPreference toReadPreference(ReadPreferenceMode mode, List tags) {
        if (tags == null) {
            tags = Collections.emptyList();
        }
        switch (mode) {
            case PRIMARY_PREFERRED:
                return ReadPreference.primaryPreferred(tags);
            case SECONDARY:
                return ReadPreference.secondary(tags);
            case SECONDARY_PREFERRED:
                return ReadPreference.secondaryPreferred(tags);
            case NEAREST:
                return ReadPreference.nearest(tags);
            default:
                return ReadPreference.primary();
        }
    }

    /**
     * Returns the mode and tag-set list as a Pair. Null maps to DEFAULT and plain primary to
     * PRIMARY, both with no tags. An untagged preference equals one of the driver's no-argument
     * factory values; a tagged one does not, so it falls through to ReadPreferenceMode.fromString
     * on the driver's mode name.
     */
    public static Pair fromReadPreference(ReadPreference pref) {
        if (pref == null) {
            return new Pair(ReadPreferenceMode.DEFAULT, Collections.emptyList());
        }
        if (pref.equals(ReadPreference.primary())) {
            return new Pair(ReadPreferenceMode.PRIMARY, Collections.emptyList());
        }
        ReadPreferenceMode mode;
        if (pref.equals(ReadPreference.primaryPreferred())) {
            mode = ReadPreferenceMode.PRIMARY_PREFERRED;
        } else if (pref.equals(ReadPreference.secondary())) {
            mode = ReadPreferenceMode.SECONDARY;
        } else if (pref.equals(ReadPreference.secondaryPreferred())) {
            mode = ReadPreferenceMode.SECONDARY_PREFERRED;
        } else if (pref.equals(ReadPreference.nearest())) {
            mode = ReadPreferenceMode.NEAREST;
        } else {
            mode = ReadPreferenceMode.fromString(pref.getName());
        }
        // Only non-primary preferences reach this cast; in the driver those are
        // TaggableReadPreference instances, and an untagged one returns an empty tag-set list.
        List tagSetList = ((TaggableReadPreference) pref).getTagSetList();
        return new Pair(mode, tagSetList);
    }

    /**
     * Returns a Pair of the new Connection2 and its ConnectionGroup. Driver parse failures
     * propagate as unchecked exceptions, and InvalidHostException is thrown when a single-host URI
     * yields no server description. The order matters: the "3t" options are read before they are
     * stripped, the URI is patched so the driver can parse it, the driver's values are copied in,
     * and the "3t" overlay runs last so it can override the name, SSL and timeouts.
     */
    public static Pair parseConnectionString(String str) throws InvalidHostException {
        if (str.length() > MAX_URI_LENGTH) throw new IllegalArgumentException("The connection string is too long.");
        // Stays 0 when the URI has no "3t" options at all, since the version check runs only
        // inside that block.
        Integer version = 0;
        Connection2 connection = new Connection2();
        // Must run before stripTagParams, which removes the very tags this reads.
        Map params = parseTagParams(str);
        str = stripTagParams(str);
        String srv = "mongodb+srv://@";
        String std = "mongodb://@";
        // An empty user name gets a placeholder so that the URI can be parsed
        if (str.startsWith(srv) || str.startsWith(std)) {
            int idx = str.startsWith(srv) ? srv.length() : std.length();
            str =
                str.substring(0, idx - 1) +
                ConnectionStringCodec.USER_PLACEHOLDER +
                str.substring(idx - 1);
        }
        // A user without a password gets an empty one, except for X.509 authentication
        if (!str.matches("(?i).*(\\?|&)authMechanism=MONGODB-X509(&.*|$)")) {
            str = str.replaceAll("(mongodb.*?://[^:@]+)(@)", "$1:$2");
        }
        MongoClientURI uri = new MongoClientURI(str);
        // The password is read from a variant of the URI without GSSAPI
        String str2 = str.replaceAll("(?i)(\\?|&)authMechanism=GSSAPI(&|$)", "$1authMechanism=SCRAM-SHA-256$2");
        // The option is replaced in place and its leading and trailing separators are kept, e.g.
        // "?authMechanism=GSSAPI&x=1" becomes "?authMechanism=SCRAM-SHA-256&x=1"; every other
        // value is read from uri, which keeps GSSAPI.
        MongoClientURI uri1 = new MongoClientURI(str2);
        // Used for the replica-set test, loadBalanced and appName, which are read from this parser
        // instead of MongoClientURI.
        ConnectionString connectionString = new ConnectionString(str);
        char[] password = uri1.getPassword();

        if (str.startsWith("mongodb+srv://")) {
            connection.setScheme(ConnectionScheme.SRV);
            connection.setClusterKind(ClusterKind.DNS_SEEDLIST);
            connection.setSrvHost(str.replaceAll("mongodb.*?://(?:.*?@)?(.*?)(?:,.*|/.*|$)", "$1"));
            // A replica set name also becomes the connection name; a 3t.connection.name option
            // read later replaces it.
            if (!StringUtils.isEmpty(uri.getOptions().getRequiredReplicaSetName())) {
                connection.setDnsReplicaSetName(uri.getOptions().getRequiredReplicaSetName());
                connection.setName(uri.getOptions().getRequiredReplicaSetName());
            }
            Pair readPreference = fromReadPreference(uri.getOptions().getReadPreference());
            connection.setReadPreferenceModeDns((ReadPreferenceMode) readPreference.getKey());
            connection.setReadPreferenceTags((List) readPreference.getValue());
            connection.setSrvServiceName(uri.getOptions().getSrvServiceName());
            // This is overwritten by the driver's isSslEnabled value in the common step below, and
            // may be forced on again by certificate options.
            connection.setSsl(true);
        } else {
            connection.setScheme(ConnectionScheme.STANDARD);
            // A replicaSet option alone decides this branch, so even a single host with replicaSet
            // is treated as a replica set rather than standalone.
            if (connectionString.getRequiredReplicaSetName() != null) {
                connection.setClusterKind(ClusterKind.REPLICA_SET);
                connection.setHosts(
                    uri
                    .getHosts()
                    .stream()
                    .collect(ServerDescription.collector())
                );
                if (!StringUtils.isEmpty(uri.getOptions().getRequiredReplicaSetName())) {
                    connection.setReplicaSetName(uri.getOptions().getRequiredReplicaSetName());
                    connection.setName(uri.getOptions().getRequiredReplicaSetName());
                }
                Pair readPreference = fromReadPreference(uri.getOptions().getReadPreference());
                connection.setReadPreferenceMode((ReadPreferenceMode) readPreference.getKey());
                connection.setReadPreferenceTags((List) readPreference.getValue());
            } else if (uri.getHosts().size() == 1) {
                connection.setClusterKind(ClusterKind.STANDALONE);
                List<ServerDescription> hosts = uri
                    .getHosts()
                    .stream()
                    .collect(ShardedServerDescription.collector());
                if (hosts.isEmpty()) {
                    throw new InvalidHostException("Invalid server description");
                }
                connection.setStandaloneHost(hosts.get(0));
            } else {
                // Two or more hosts without replicaSet are treated as a sharded cluster, with the
                // read preference stored in its own sharded field.
                connection.setClusterKind(ClusterKind.SHARDED_CLUSTER);
                connection.setShardedHosts(
                    uri
                    .getHosts()
                    .stream()
                    .collect(ServerDescription.collector())
                );
                Pair readPreference = fromReadPreference(uri.getOptions().getReadPreference());
                connection.setReadPreferenceModeSharded((ReadPreferenceMode) readPreference.getKey());
                connection.setReadPreferenceTags((List) readPreference.getValue());
            }
        }

        String username = uri.getUsername();
        // A blank or missing user name leaves the auth mechanism and credentials untouched; a
        // present one defaults the mechanism to SHA1, which applyAuthentication may replace below.
        if (
          username != null &&
          !username.strip().isEmpty()
        ) {
            connection.setAuthMechanism(AuthMechanism.SHA1);
            if (username.equals(ConnectionStringCodec.USER_PLACEHOLDER)) {
                connection.setUsername("");
            } else {
                connection.setUsername(username);
            }
            // The empty password produced by the ":" insertion above has length 0 and is skipped
            // here, so no empty password is stored.
            if (password != null && password.length > 0) {
                connection.setPassword(password, true);
            }
            if (uri.getCredentials() != null) {
                if (!StringUtils.isEmpty(uri.getCredentials().getSource())) {
                    connection.setAuthSource(uri.getCredentials().getSource());
                }
            }
        }
        // Runs after the username step so that the mechanism-specific handler sees, and can
        // override, the SHA1 default set there.
        applyAuthentication(uri, connection);
        // Database precedence, lowest first: the URI path, then authSource (except "$external"
        // with MONGODB-OIDC). 3t.databases further down is the list of databases to show.
        if (uri.getDatabase() != null) {
            connection.setDatabase(uri.getDatabase());
        }

        if (uri.getCredentials() != null && !StringUtils.isEmpty(uri.getCredentials().getSource())) {
            String authSource = uri.getCredentials().getSource();
            boolean isOidc = "$external".equals(authSource) && uri.getCredentials().getAuthenticationMechanism() != null && "MONGODB-OIDC".equals(uri.getCredentials().getAuthenticationMechanism().getMechanismName());
            if (!isOidc) {
                connection.setDatabase(authSource);
            }
        }
        connection.setMaxConnectionIdleTime(uri.getOptions().getMaxConnectionIdleTime());
        connection.setServerSelectionTimeout(uri.getOptions().getServerSelectionTimeout());
        connection.setConnectTimeout(uri.getOptions().getConnectTimeout());

        // The driver's socket timeout is used only when the URI sets socketTimeoutMS
        int socketTimeout = uri.getOptions().getSocketTimeout();
        if (!str.toLowerCase().contains("sockettimeoutms")) {
            socketTimeout = Connection2.defaultSocketTimeout();
        }
        connection.setSocketTimeout(socketTimeout);
        // Overwrites the SSL value set in the SRV branch with the driver's own setting for this
        // URI.
        connection.setSsl(uri.getOptions().isSslEnabled());
        connection.setSslInvalidHostNameAllowed(uri.getOptions().isSslInvalidHostNameAllowed());
        connection.setRetryWrites(uri.getOptions().getRetryWrites());
        connection.setLoadBalanced(Boolean.TRUE.equals(connectionString.isLoadBalanced()));
        connection.setWriteConcern(uri.getOptions().getWriteConcern());
        connection.setOracleCloud(uri.getURI().contains("oraclecloudapps"));
        // With no "3t" options, the connection keeps only what the driver reported and the
        // defaults of Connection2.
        if (params.isEmpty()) {
            Logger.debug("Parsing URI with NO 3T extensions");
        } else {
            // A blank version becomes 1; an unparseable one stays 0 and is logged, so both are
            // reported below as a previous version.
            String versionString = getFirstNonEmptyValue(params, KEY_URI_VERSION).strip();
            if (versionString.isEmpty()) {
                version = 1;
            } else {
                try {
                    version = Integer.parseInt(versionString);
                } catch (NumberFormatException e) {
                    Logger.warn("Invalid URI version string: {0}", versionString);
                }
            }
            if (version < CURRENT_URI_VERSION) {
                Logger.warn("URI is from previous version");
            }
            // The deprecated timeout keys are applied after the standard URI timeouts and so
            // replace them; invalid numbers are logged and the earlier value stays.
            String socketTimeoutString = getFirstNonEmptyValue(params, KEY_SOCKET_TIMEOUT);
            if (!socketTimeoutString.isEmpty()) {
                try {
                    connection.setSocketTimeout(Integer.parseInt(socketTimeoutString));
                } catch (NumberFormatException e) {
                    Logger.warn("Invalid socket timeout string: {0}", socketTimeoutString);
                }
            }
            String connectTimeoutString = getFirstNonEmptyValue(params, KEY_CONNECT_TIMEOUT);
            if (!connectTimeoutString.isEmpty()) {
                try {
                    connection.setConnectTimeout(Integer.parseInt(connectTimeoutString));
                } catch (NumberFormatException e) {
                    Logger.warn("Invalid connect timeout string: {0}", connectTimeoutString);
                }
            }

            // The tunnel is enabled only for the value "true", in any case; missing SSH fields
            // then arrive as empty strings and empty char arrays.
            if (getFirstNonEmptyValue(params, KEY_SSH).toLowerCase().equals("true")) {
                connection.setSshEnabled(true);

                connection.setSshAddress(getFirstNonEmptyValue(params, KEY_SSH_ADDRESS));
                connection.setSshPort(getFirstNonEmptyValue(params, KEY_SSH_PORT));
                connection.setSshAuthMethod(SshAuthMethod.fromString(getFirstNonEmptyValue(params, KEY_SSH_AUTH_MODE).toLowerCase()));

                connection.setSshUser(getFirstNonEmptyValue(params, KEY_SSH_USER));
                connection.setSshPassword(getFirstNonEmptyValue(params, KEY_SSH_PASSWORD).toCharArray(), true);

                connection.setSshPkPath(getFirstNonEmptyValue(params, KEY_SSH_PK_PATH));
                connection.setSshPkPassphrase(getFirstNonEmptyValue(params, KEY_SSH_PK_PASSPHRASE).toCharArray(), true);
                // Defaults to true unless the value is exactly "false" ignoring case, matching the
                // encoder, which writes this key only when it is false.
                if (getFirstNonEmptyValue(params, KEY_SSH_USE_PK_PASSPHRASE).equalsIgnoreCase("false")) {
                    connection.setSshUsePkPassphrase(false);
                } else {
                    connection.setSshUsePkPassphrase(true);
                }
            } else {
                connection.setSshEnabled(false);
            }

            connection.setRealm(getFirstNonEmptyValue(params, KEY_REALM));
            connection.setKdc(getFirstNonEmptyValue(params, KEY_KDC));

            // The current key is tried first and the deprecated X.509 key only as a fallback.
            connection.setClientCertPath(getFirstNonEmptyValue(params, KEY_CLIENT_CERT_PATH, KEY_X509_CLIENT_CERT_PATH));
            connection.setRootCaPath(getFirstNonEmptyValue(params, KEY_ROOT_CA_PATH, KEY_X509_ROOT_CA_PATH));
            // Either certificate option turns SSL on: an explicit preference is used as given,
            // while a root CA path alone selects FROM_FILE.
            String certificatePreferenceString = getFirstNonEmptyValue(params, KEY_CERTIFICATE_PREFERENCE);
            if (!certificatePreferenceString.isEmpty()) {
                connection.setSsl(true);
                connection.setCertificatePreference(CertificatePreference.fromString(certificatePreferenceString));
            } else if (!connection.getRootCaPath().isEmpty()) {
                connection.setSsl(true);
                connection.setCertificatePreference(CertificatePreference.FROM_FILE);
            }
            // A password is stored only when one was given; otherwise the connection's existing
            // password stays.
            char[] clientCertPassword = getFirstNonEmptyValue(params, KEY_CLIENT_CERT_PASSWORD, KEY_X509_CLIENT_CERT_PASSWORD).toCharArray();
            if (clientCertPassword.length > 0) {
                connection.setClientCertPassword(clientCertPassword, true);
            }
            // True when a password was read or, failing that, when the flag is "true" ignoring
            // case.
            connection.setUseClientCertPassword(
                connection.getClientCertPassword().hasContent() ||
                getFirstNonEmptyValue(params, KEY_USE_CLIENT_CERT_PASSWORD, KEY_X509_USE_CLIENT_CERT_PASSWORD).toLowerCase().equals("true")
            );

            // When absent, the auth database list is left as it was; the first database from the
            // URI path was already set above.
            String databases = getFirstNonEmptyValue(params, KEY_DATABASES);
            if (!databases.isEmpty()) {
                connection.setAuthDatabases(Connection2.splitDatabases(databases));
            }
            try {
                // Boolean.parseBoolean gives true only for "true" ignoring case, so a missing
                // value means false.
                connection.setAlwaysShowAuthDb(Boolean.parseBoolean(getFirstNonEmptyValue(params, KEY_ALWAYS_SHOW_AUTH_DB)));
            } catch (Exception e) {
                Logger.error(e);
                connection.setAlwaysShowAuthDb(false);
            }
            try {
                connection.setAlwaysShowDbFromUserRole(Boolean.parseBoolean(getFirstNonEmptyValue(params, KEY_ALWAYS_SHOW_DB_FROM_USER_ROLE)));
            } catch (Exception e) {
                Logger.error(e);
                connection.setAlwaysShowDbFromUserRole(false);
            }

            String connectionName = getFirstNonEmptyValue(params, KEY_CONNECTION_NAME);
            if (!connectionName.isEmpty()) {
                // URL-decoded because the encoder URL-encodes the name; e.g. "My+Conn" becomes "My
                // Conn". This replaces any replica-set-derived name.
                connection.setName(URLDecoder.decode(connectionName, StandardCharsets.UTF_8));
            }
            String defaultColor = getFirstNonEmptyValue(params, KEY_DEFAULT_COLOR);
            if (!defaultColor.isEmpty()) {
                // Stored as given; the encoder writes back the same string.
                connection.getColor().setValue(defaultColor);
            }

            String proxyType = getFirstNonEmptyValue(params, KEY_PROXY_TYPE);
            if (!proxyType.isEmpty()) {
                connection.setProxyType(ProxyType.fromString(proxyType));
            }

            String proxyProtocol = getFirstNonEmptyValue(params, KEY_PROXY_PROTOCOL);
            if (!proxyProtocol.isEmpty()) {
                connection.setProxyProtocol(ProxyProtocol.fromString(proxyProtocol));
            }

            String proxyHost = getFirstNonEmptyValue(params, KEY_PROXY_HOST);
            if (!proxyHost.isEmpty()) {
                connection.setProxyHost(proxyHost);
            }

            String proxyPort = getFirstNonEmptyValue(params, KEY_PROXY_PORT);
            if (!proxyPort.isEmpty()) {
                try {
                    // An invalid port is logged and the connection's previous proxy port is kept.
                    connection.setProxyPort(Integer.valueOf(proxyPort));
                } catch (NumberFormatException e) {
                    Logger.warn("Invalid proxy port: {0}", proxyPort);
                }
            }

            String sniName = getFirstNonEmptyValue(params, KEY_SNI_NAME);
            if (!sniName.isEmpty()) {
                connection.setSniName(sniName);
            }

            String bundledVersionString = getFirstNonEmptyValue(params, KEY_BUNDLED_TOOLS_VERSION);
            // A missing tools version means the default tools; a present one switches to explicit
            // per-tool settings below.
            if (bundledVersionString.isEmpty()) {
                connection.setDefaultTools(true);
            } else {
                connection.setDefaultTools(false);
                ToolVersion bundledVersion = ToolVersion.getFromValueOrDefault(bundledVersionString);
                connection.setToolVersion(bundledVersion);

                // The source value must be an exact ToolSource constant name, since Enum.valueOf
                // matches case-sensitively and throws IllegalArgumentException otherwise;
                // parseConnectionStrings catches that and drops the entry.
                ToolSource mongodumpSource = ToolSource.valueOf(getFirstNonEmptyValue(params, KEY_MONGODUMP_SOURCE));
                switch (mongodumpSource) {
                    case BUNDLED:
                        connection.setMongodumpTool(ToolFactory.bundled("mongodump", bundledVersion));
                        break;
                    case ON_PATH:
                        connection.setMongodumpTool(ToolFactory.onPath("mongodump"));
                        break;
                    case USER_SPECIFIED:
                        // Only the user-specified source needs a path; the bundled source uses the
                        // version read above.
                        String mongodumpPath = getFirstNonEmptyValue(params, KEY_MONGODUMP_PATH);
                        connection.setMongodumpTool(ToolFactory.userSpecified("mongodump", mongodumpPath));
                        break;
                }

                ToolSource mongorestoreSource = ToolSource.valueOf(getFirstNonEmptyValue(params, KEY_MONGORESTORE_SOURCE));
                switch (mongorestoreSource) {
                case BUNDLED:
                    connection.setMongorestoreTool(ToolFactory.bundled("mongorestore", bundledVersion));
                    break;
                case ON_PATH:
                    connection.setMongorestoreTool(ToolFactory.onPath("mongorestore"));
                    break;
                case USER_SPECIFIED:
                    String mongorestorePath = getFirstNonEmptyValue(params, KEY_MONGORESTORE_PATH);
                    connection.setMongorestoreTool(ToolFactory.userSpecified("mongorestore", mongorestorePath));
                    break;
                }
            }

            String sslTLSVersion = getFirstNonEmptyValue(params, KEY_SSL_TLS_VERSION);
            if (!sslTLSVersion.isEmpty()) {
                connection.setSslTlsVersion(sslTLSVersion);
            }

            String bundledShellVersionString = getFirstNonEmptyValue(params, KEY_BUNDLED_SHELL_VERSION);

            // Handled like the tools: a missing shell version means the default shell, and the
            // source then names a ShellSource constant.
            if (bundledShellVersionString.isEmpty()) {
                connection.setDefaultShell(true);
            } else {
                connection.setDefaultShell(false);
                ShellVersion bundledShellVersion = ShellVersion.getFromValueOrDefault(bundledShellVersionString);

                connection.setShellVersion(bundledShellVersion);

                ShellSource intelliSource = ShellSource.valueOf(getFirstNonEmptyValue(params, KEY_INTELLI_SHELL_SOURCE));
                switch (intelliSource) {
                case BUNDLED:
                    connection.setIntelliShell(ShellResolver.bundledShell(bundledShellVersion));
                    break;
                case ON_PATH:
                    connection.setIntelliShell(ShellResolver.defaultShell());
                    break;
                case USER_SPECIFIED:
                    String intelliPath = getFirstNonEmptyValue(params, KEY_INTELLI_SHELL_PATH);
                    connection.setIntelliShell(ShellResolver.userShell(intelliPath));
                    break;
                }
                // Auto-run and query-assist are read only with a non-default shell, matching the
                // encoder, which writes them only then; exactly "true" gives true and any other
                // value false.
                String autoRunQueries = getFirstNonEmptyValue(params, KEY_AUTO_RUN_QUERIES);
                if (!autoRunQueries.isEmpty()) {
                    connection.setAutoRunQueries(autoRunQueries.equals("true"));
                }
                String queryAssist = getFirstNonEmptyValue(params, KEY_QUERY_ASSIST);
                if (StringUtils.isNotEmpty(queryAssist)) {
                    connection.setQueryAssist(queryAssist.equals("true"));
                }
            }
        }
        // Read outside the "3t" block, so a plain URI's appName is kept too.
        if (connectionString.getApplicationName() != null && !connectionString.getApplicationName().isEmpty()) {
            connection.setAppName(connectionString.getApplicationName());
        }
        // Read even when there were no "3t" options, in which case the group is parsed from an
        // empty string.
        ConnectionGroup group = ConnectionGroup.parse(getFirstNonEmptyValue(params, KEY_GROUP));
        return new Pair(connection, group);
    }

    /**
     * Returns without change when there is no credential or the URI named no authMechanism;
     * otherwise the factory picks a handler by the credential and applies it to the connection.
     */
    private static void applyAuthentication(MongoClientURI uri, Connection2 connection) {
        MongoCredential credential = uri.getCredentials();
        if (credential == null || credential.getAuthenticationMechanism() == null) {
            return;
        }
        AuthHandlerFactory.forCredential(credential).apply(connection, credential);
    }

    /**
     * Builds scheme, optional user info, hosts, "/", the first database, then "?" and the options
     * joined by "&". withUsername and withPassword control the user info and the stored secrets,
     * withConnectionGroup adds 3t.group, and compact adds every other "3t" option that
     * parseConnectionString reads back. parentLookup resolves the folder chain for the group.
     */
    public static String toConnectionString(
        Connection2 toEncode,
        Function parentLookup,
        boolean withUsername,
        boolean withPassword,
        boolean withConnectionGroup,
        boolean compact
    ) {
        StringBuilder str = new StringBuilder();
        if (toEncode.getScheme().isSRV()) {
            str.append("mongodb+srv://");
        } else {
            str.append("mongodb://");
        }

        // OIDC connections get no user info at all, so neither name nor placeholder is written.
        if (toEncode.hasCredentials() && toEncode.getAuthMechanism() != AuthMechanism.OIDC) {
            // URL-encoded so reserved characters survive; e.g. "a@b" becomes "a%40b", and
            // URLEncoder writes a space as "+".
            String toEncodeUsername = URLEncoder.encode(toEncode.getUsername(), StandardCharsets.UTF_8);
            // The placeholder keeps the "@" form that parseConnectionString maps back to an empty
            // user name.
            if (!withUsername || toEncodeUsername.isEmpty()) {
                str.append(ConnectionStringCodec.USER_PLACEHOLDER);
            } else {
                str.append(toEncodeUsername);
            }
            try {
                // An empty encoded password is left out; parsing then adds the empty ":" part
                // itself.
                if (withPassword && !AiHelperPolicy.isRestricted()) {
                    String pw = URLEncoder.encode(toEncode.getPassword().asString(), StandardCharsets.UTF_8);
                    if (!StringUtils.isEmpty(pw)) {
                        str.append(":").append(pw);
                    }
                }
            } catch (Exception e) {
                DialogUtils.showError(
                    AppWindow.getInstance().getShell(),
                    "Password cannot be exported",
                    "Password could not be decrypted and will not be exported."
                );
            }
            str.append("@");
        }

        // Null host entries are skipped and the rest are joined with ",", e.g.
        // "h1:27017,h2:27017".
        switch (toEncode.getClusterKind()) {
            case STANDALONE:
                str.append(toEncode.getStandaloneHost().getAddress());
                break;
            case REPLICA_SET:
                str.append(
                    toEncode
                        .getHosts()
                        .stream()
                        .filter(Objects::nonNull)
                        .map(ServerDescription::getAddress)
                        .collect(Collectors.joining(","))
                );
                break;
            case SHARDED_CLUSTER:
                str.append(
                    toEncode
                        .getShardedHosts()
                        .stream()
                        .filter(Objects::nonNull)
                        .map(ServerDescription::getAddress)
                        .collect(Collectors.joining(","))
                );
                break;
            case DNS_SEEDLIST:
                str.append(toEncode.getSrvHost());
                break;
        }

        // The "/" is always written so options follow the path; only the first database goes in
        // the path, and the full list goes into 3t.databases in compact mode.
        str.append("/");
        if (toEncode.getDatabases().length > 0) {
            str.append(toEncode.getDatabases()[0]);
        }

        // LinkedHashSet keeps options in the order added and drops exact duplicate entries, such
        // as identical readPreferenceTags.
        Set optionSet = new LinkedHashSet<>();
        List<ConnectionInfoBase> parentsList = toEncode.getParents(parentLookup);
        // The last entry of the parent chain (the connection itself) is left out, so the folders
        // above it become groups. An empty chain makes subList(0, -1) throw.
        List<String> connectionGroups = parentsList
            .subList(0, parentsList.size() - 1)
            .stream()
            .filter(ci -> ci.isFolder())
            .map(ConnectionInfoBase::getName)
            .toList();
        // Written whenever requested, even without compact. Each folder name is URL-encoded and
        // the names joined with ","; e.g. folders "A B" and "C" give "3t.group=A+B,C".
        if (withConnectionGroup && connectionGroups.size() > 0) {
            optionSet.add(
                KEY_GROUP +
                "=" +
                connectionGroups
                    .stream()
                    .map(folder -> {
                        try {
                            return URLEncoder.encode(folder, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            Logger.error(e, "Unsupported encoding at the Folder name");
                            return folder;
                        }
                    })
                    .collect(Collectors.joining(","))
            );
        }
        // SSL is written only when it differs from the scheme's default, and the host-name and SNI
        // options only in that case.
        if (
            toEncode.isSsl() != Connection2.defaultSsl(toEncode.getScheme())
        ) {
            optionSet.add("ssl=" + (toEncode.isSsl() ? "true" : "false"));
            if (toEncode.isSslInvalidHostNameAllowed()) {
                optionSet.add("sslInvalidHostNameAllowed=" + toEncode.isSslInvalidHostNameAllowed());
            }
            if (toEncode.getSniName() != null) {
                optionSet.add(KEY_SNI_NAME + "=" + toEncode.getSniName());
            }
        }
        if (!toEncode.getAppName().isEmpty()) {
            optionSet.add("appName=" + URLEncoder.encode(toEncode.getAppName(), StandardCharsets.UTF_8));
        }
        // These two are always added, so the option set is never empty when it reaches the "?"
        // check below.
        optionSet.add("retryWrites=" + toEncode.isRetryWrites());
        optionSet.add("loadBalanced=" + toEncode.isLoadBalanced());

        if (toEncode.getClusterKind().isReplicaSet()) {
            optionSet.add("replicaSet=" + toEncode.getReplicaSetName());
        } else if (
            toEncode.getClusterKind().isDNSSeedlist() &&
            StringUtils.isNotBlank(toEncode.getDnsReplicaSetName())
        ) {
            optionSet.add("replicaSet=" + toEncode.getDnsReplicaSetName());
        }

        // Standalone connections get no read preference; every other kind uses the mode field kept
        // for that kind.
        if (!toEncode.getClusterKind().isStandalone()) {
            String readPref = null;
            switch (toEncode.getClusterKind()) {
                case REPLICA_SET:
                    readPref = toEncode.getReadPreferenceMode().toUriString();
                    break;
                case SHARDED_CLUSTER:
                    readPref = toEncode.getReadPreferenceModeSharded().toUriString();
                    break;
                case DNS_SEEDLIST:
                    readPref = toEncode.getReadPreferenceModeDns().toUriString();
                    break;
            }
            if (readPref != null) {
                optionSet.add("readPreference=" + readPref);
                List tags = toEncode.getReadPreferenceTags();
                if (tags != null) {
                    // Each tag set becomes its own readPreferenceTags option with URL-encoded
                    // name:value pairs joined by ","; e.g. {dc:east, rack:1} gives
                    // "readPreferenceTags=dc:east,rack:1", and an empty set is skipped.
                    for (TagSet tagSet : (List<TagSet>) tags) {
                        ArrayList pairs = new ArrayList();
                        tagSet
                            .iterator()
                            .forEachRemaining(item ->
                                pairs.add(
                                    URLEncoder.encode(item.getName(), StandardCharsets.UTF_8) +
                                    ":" +
                                    URLEncoder.encode(item.getValue(), StandardCharsets.UTF_8)
                                )
                            );
                        String joined = String.join(",", pairs);
                        if (!joined.isEmpty()) {
                            optionSet.add("readPreferenceTags=" + joined);
                        }
                    }
                }
            }
            // srvServiceName is meaningful only for the SRV scheme, so it is written only there.
            if (toEncode.getScheme().isSRV() && !StringUtils.isBlank(toEncode.getSrvServiceName())) {
                optionSet.add("srvServiceName=" + toEncode.getSrvServiceName());
            }
        }

        // Timeouts are written only when they differ from the Connection2 defaults; on parse a
        // missing socketTimeoutMS falls back to the same default.
        if (toEncode.getMaxConnectionIdleTime() != Connection2.defaultMaxIdleTime()) {
            optionSet.add("maxIdleTimeMS=" + toEncode.getMaxConnectionIdleTime());
        }
        if (toEncode.getServerSelectionTimeout() != Connection2.defaultServerSelectionTimeout()) {
            optionSet.add("serverSelectionTimeoutMS=" + toEncode.getServerSelectionTimeout());
        }
        if (toEncode.getConnectTimeout() != Connection2.defaultConnectTimeout()) {
            optionSet.add("connectTimeoutMS=" + toEncode.getConnectTimeout());
        }
        if (toEncode.getSocketTimeout() != Connection2.defaultSocketTimeout()) {
            optionSet.add("socketTimeoutMS=" + toEncode.getSocketTimeout());
        }
        // Each write-concern part is written only when set, so an unset journal or timeout leaves
        // no option.
        if (toEncode.getWriteConcern() != null) {
            if (toEncode.getWriteConcern().getWObject() != null) {
                optionSet.add("w=" + toEncode.getWriteConcern().getWObject().toString());
            }
            if (toEncode.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null) {
                optionSet.add("wtimeoutMS=" + toEncode.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS));
            }
            if (toEncode.getWriteConcern().getJournal() != null) {
                optionSet.add("journal=" + toEncode.getWriteConcern().getJournal());
            }
        }

        // Extra options chosen by the factory for this connection are added before the "3t" block.
        applyExtraOptions(toEncode, optionSet);

        if (compact) {
            // The version option comes first in the compact options, so parsing can tell which
            // format it is reading.
            optionSet.add(KEY_URI_VERSION + "=" + CURRENT_URI_VERSION);

            // URL-encoded here and URL-decoded by parseConnectionString.
            if (!StringUtils.isEmpty(toEncode.getName())) {
                optionSet.add(KEY_CONNECTION_NAME + "=" + URLEncoder.encode(toEncode.getName(), StandardCharsets.UTF_8));
            }
            String hexString = toEncode.getColor().getValue();
            if (!hexString.isEmpty()) {
                optionSet.add(KEY_DEFAULT_COLOR + "=" + hexString);
            }
            // The SSH password and passphrase are written only with withPassword, each "&" escaped
            // as in the existing note below.
            if (toEncode.usesSshTunnel()) {
                SshTunnelConfig ssh = toEncode.getSshConfig();
                optionSet.add(KEY_SSH + "=true");
                optionSet.add(KEY_SSH_ADDRESS + "=" + ssh.getHost());
                optionSet.add(KEY_SSH_PORT + "=" + ssh.getPort());
                optionSet.add(KEY_SSH_AUTH_MODE + "=" + ssh.getAuthMode().toString());

                if (!ssh.getUsername().isEmpty()) {
                    optionSet.add(KEY_SSH_USER + "=" + ssh.getUsername());
                    if (withPassword && ssh.getPassword().hasContent()) {
                        // Each "&" becomes "&amp;" so the value holds no bare "&" that would split
                        // the options.
                        optionSet.add(KEY_SSH_PASSWORD + "=" + ssh.getPassword().asString().replaceAll("&", "&amp;"));
                    }
                }

                if (!ssh.getPrivateKeyPath().isEmpty()) {
                    optionSet.add(KEY_SSH_PK_PATH + "=" + ssh.getPrivateKeyPath());

                    if (withPassword && ssh.getPrivateKeyPassword().hasContent()) {
                        optionSet.add(KEY_SSH_PK_PASSPHRASE + "=" + ssh.getPrivateKeyPassword().asString().replaceAll("&", "&amp;"));
                    }

                    // Written only when false, because parsing treats a missing value as true.
                    if (!ssh.isPrivateKeyUsePassword()) {
                        optionSet.add(KEY_SSH_USE_PK_PASSPHRASE + "=" + ssh.isPrivateKeyUsePassword());
                    }
                }
            }
            // The "&amp;" escape keeps a database name containing "&" from splitting the options;
            // parseTagParams reverses it.
            if (toEncode.getDatabases().length > 0) {
                optionSet.add(KEY_DATABASES + "=" + toEncode.getDatabasesAsString().replaceAll("&", "&amp;"));
            }
            // Both flags are always written, so parsing sees an explicit value rather than its
            // false default.
            optionSet.add(KEY_ALWAYS_SHOW_AUTH_DB + "=" + toEncode.isAlwaysShowAuthDb());
            optionSet.add(KEY_ALWAYS_SHOW_DB_FROM_USER_ROLE + "=" + toEncode.isAlwaysShowDbFromUserRole());

            // Realm and KDC are written only for an enabled Kerberos setup and only when
            // non-empty.
            if (toEncode.getAuthMechanism().equals(AuthMechanism.KERBEROS)) {
                if (toEncode.isKerberosEnabled()) {
                    if (!Strings.isNullOrEmpty(toEncode.getRealm())) {
                        optionSet.add(KEY_REALM + "=" + toEncode.getRealm());
                    }
                    if (!Strings.isNullOrEmpty(toEncode.getKdc())) {
                        optionSet.add(KEY_KDC + "=" + toEncode.getKdc());
                    }
                }
            }

            // Certificate options are written only with SSL or X.509 authentication; the client
            // certificate password still requires withPassword.
            if (toEncode.isSsl() || toEncode.getAuthMechanism().equals(AuthMechanism.X509)) {
                if (toEncode.getCertificatePreference() != CertificatePreference.DEFAULT) {
                    optionSet.add(KEY_CERTIFICATE_PREFERENCE + "=" + toEncode.getCertificatePreference().toString());
                }
                if (!Strings.isNullOrEmpty(toEncode.getRootCaPath())) {
                    optionSet.add(KEY_ROOT_CA_PATH + "=" + toEncode.getRootCaPath());
                }

                if (!Strings.isNullOrEmpty(toEncode.getClientCertPath())) {
                    optionSet.add(KEY_CLIENT_CERT_PATH + "=" + toEncode.getClientCertPath());
                }
                if (toEncode.isUseClientCertPassword()) {
                    optionSet.add(KEY_USE_CLIENT_CERT_PASSWORD + "=true");
                }
                if (withPassword && toEncode.getClientCertPassword().hasContent()) {
                    optionSet.add(KEY_CLIENT_CERT_PASSWORD + "=" + toEncode.getClientCertPassword().asString().replaceAll("&", "&amp;"));
                }
                if (toEncode.getSslTlsVersion() != null) {
                    optionSet.add(KEY_SSL_TLS_VERSION + "=" + toEncode.getSslTlsVersion());
                }
            }

            ProxyType proxyType = toEncode.getProxyType();
            // Only a non-default proxy type is written; protocol, host and port follow only for
            // CUSTOM.
            if (proxyType != ConnectionInfoBase.defaultProxyType()) {
                optionSet.add(KEY_PROXY_TYPE + "=" + proxyType);
            }
            if (proxyType == ProxyType.CUSTOM) {
                optionSet.add(KEY_PROXY_PROTOCOL + "=" + toEncode.getProxyProtocol());
                optionSet.add(KEY_PROXY_HOST + "=" + toEncode.getProxyHost());
                optionSet.add(KEY_PROXY_PORT + "=" + toEncode.getProxyPort());
            }

            // Presence of the tools version is what makes parsing treat the tools as non-default,
            // so the sources are written only with it.
            if (!toEncode.isDefaultTools()) {
                optionSet.add(KEY_BUNDLED_TOOLS_VERSION + "=" + toEncode.getToolVersion());
                ToolSpec mongodumpSpec = toEncode.getMongodumpTool();
                ToolSource mongodumpSource = mongodumpSpec.getSource();
                optionSet.add(KEY_MONGODUMP_SOURCE + "=" + mongodumpSource.toString());
                if (mongodumpSource.equals(ToolSource.USER_SPECIFIED)) {
                    optionSet.add(KEY_MONGODUMP_PATH + "=" + mongodumpSpec.getExecutablePath());
                }

                ToolSpec mongorestoreSpec = toEncode.getMongorestoreTool();
                ToolSource mongorestoreSource = mongorestoreSpec.getSource();
                optionSet.add(KEY_MONGORESTORE_SOURCE + "=" + mongorestoreSource.toString());
                if (mongorestoreSource.equals(ToolSource.USER_SPECIFIED)) {
                    optionSet.add(KEY_MONGORESTORE_PATH + "=" + mongorestoreSpec.getExecutablePath());
                }
            }

            // Same rule as the tools: the shell source, path, auto-run and query-assist are
            // written only when a shell version is.
            if (!toEncode.isDefaultShell()) {
                optionSet.add(KEY_BUNDLED_SHELL_VERSION + "=" + toEncode.getShellVersion());

                ShellLocator intelliShell = toEncode.getIntelliShell();
                ShellSource intelliSource = intelliShell.getSource();
                optionSet.add(KEY_INTELLI_SHELL_SOURCE + "=" + intelliSource.toString());
                if (ShellSource.USER_SPECIFIED.equals(intelliSource)) {
                    optionSet.add(KEY_INTELLI_SHELL_PATH + "=" + intelliShell.getConfiguredPath());
                }
                if (toEncode.getAutoRunQueries() != null) {
                    optionSet.add(KEY_AUTO_RUN_QUERIES + "=" + toEncode.getAutoRunQueries());
                }
                optionSet.add(KEY_QUERY_ASSIST + "=" + toEncode.getQueryAssist());
            }
        }

        // The "?" is added only when there are options to follow it.
        if (!optionSet.isEmpty()) {
            str.append("?");
            str.append(String.join("&", optionSet));
        }
        return str.toString();
    }

    /**
     * Delegates to the factory's handler for this connection, which adds its options to the same
     * ordered set.
     */
    private static void applyExtraOptions(Connection2 connection, Set<String> parameters) {
        ExtraOptionsFactory
            .forConnection(connection)
            .apply(connection, parameters);
    }

    public static List parseConnectionStrings(String raw) {
        return Arrays
            .stream(
                Arrays
                    .stream(raw.split("\\n"))
                    .filter(item -> !item.startsWith("//"))
                    .collect(Collectors.joining("\n"))
                    .split("\\s*\\n\\s*\\n\\s*")
            )
            .map(item -> {
                try {
                    return parseConnectionString(item.strip());
                } catch (Exception e) {
                    Logger.debug(e, "Could not parse connection string");
                }
                return null;
            })
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    /**
     * Writes two "//" header lines with the current date and time, then for each connection a "//"
     * line with its name, its connection string and a blank line; the final trailing blank lines
     * are stripped. This is the layout parseConnectionStrings reads: comment lines are dropped and
     * blank lines separate the entries.
     */
    public static String exportConnections(
        Collection<Connection2> list,
        Function parentLookup,
        boolean withUsername,
        boolean withPassword,
        boolean withGroup,
        boolean compact
    ) {
        return (
            MessageFormat.format(
                "// Connections Exported from " +
                AppInfo.getName() + " -- " +
                ApplicationLinks.tagline + "\n" +
                "// Exported on {0,date} {0,time}\n\n",
                new Date()
            ) +
            list
                .stream()
                .map(i ->
                    "// " +
                    i.getName() +
                    "\n" +
                    toConnectionString(i, parentLookup, withUsername, withPassword, withGroup, compact) +
                    "\n\n"
                )
                .reduce("", String::concat)
                .strip()
        );
    }
}
