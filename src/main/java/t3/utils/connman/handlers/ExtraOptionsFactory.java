/*
 * Builds a small strategy that adds a connection's authentication settings to a set of "key=value"
 * option strings. forConnection chooses the strategy once, from the connection's mechanism at that
 * moment. apply then reads its settings from the connection passed to apply, not from the one used
 * to choose. The SCRAM mechanisms name the connection's own auth database as the source. X.509,
 * Kerberos, LDAP and AWS name the shared external source, and OIDC adds only the mechanism.
 */
package t3.utils.connman.handlers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.google.common.base.Strings;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection2;

/**
 * Writes the authentication options of a connection into the options of its connection string:
 * authMechanism, authSource and authMechanismProperties, as the driver reads them back.
 */
public final class ExtraOptionsFactory {

    /**
     * Encoded like any other value, so it is written as "%24external".
     */
    private static final String EXTERNAL = "$external";

    /**
     * Adds one mechanism's options to the option set.
     */
    @FunctionalInterface
    public interface ExtraOptions {
        void apply(Connection2 connection, Set<String> options);
    }

    private ExtraOptionsFactory() {
    }

    /**
     * Because the options are a Set, applying the same strategy twice adds no duplicate strings.
     */
    public static ExtraOptions forConnection(Connection2 connection) {
        AuthMechanism mechanism = connection.getAuthMechanism();
        if (mechanism == null) {
            // With no mechanism, the strategy adds nothing, so the connection string carries no
            // auth options.
            return (c, options) -> { };
        }
        switch (mechanism) {
            case SHA1:
                return (c, options) -> addScram(c, options, "SCRAM-SHA-1");
            case SHA256:
                return (c, options) -> addScram(c, options, "SCRAM-SHA-256");
            case X509:
                return (c, options) -> {
                    options.add("authMechanism=MONGODB-X509");
                    options.add("authSource=" + encode(EXTERNAL));
                };
            case KERBEROS:
                return (c, options) -> {
                    options.add("authMechanism=GSSAPI");
                    options.add("authSource=" + encode(EXTERNAL));
                    // For example, service name "mongo" with host canonicalization gives
                    // "authMechanismProperties=SERVICE_NAME:mongo,CANONICALIZE_HOST_NAME:true".
                    // With neither setting, no properties option is added.
                    List<String> properties = new ArrayList<>();
                    if (!Strings.isNullOrEmpty(c.getServiceName())) {
                        properties.add("SERVICE_NAME:" + encode(c.getServiceName()));
                    }
                    if (c.isCanonicalizeHostname()) {
                        properties.add("CANONICALIZE_HOST_NAME:true");
                    }
                    if (!properties.isEmpty()) {
                        options.add("authMechanismProperties=" + String.join(",", properties));
                    }
                };
            case LDAP:
                return (c, options) -> {
                    options.add("authMechanism=PLAIN");
                    options.add("authSource=" + encode(EXTERNAL));
                };
            case MONGODB_AWS:
                return (c, options) -> {
                    options.add("authMechanism=MONGODB-AWS");
                    options.add("authSource=" + encode(EXTERNAL));
                    if (!Strings.isNullOrEmpty(c.getSessionToken())) {
                        options.add("authMechanismProperties=AWS_SESSION_TOKEN:" + encode(c.getSessionToken()));
                    }
                };
            case OIDC:
                return (c, options) -> options.add("authMechanism=MONGODB-OIDC");
            default:
                return (c, options) -> { };
        }
    }

    private static void addScram(Connection2 connection, Set<String> options, String mechanism) {
        options.add("authMechanism=" + mechanism);
        // Always named: without it the driver authenticates against the database of the path.
        options.add("authSource=" + encode(connection.getAuthDatabase()));
    }

    private static String encode(String value) {
        // URL-encodes as UTF-8, so a space becomes "+" and "$" becomes "%24".
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
