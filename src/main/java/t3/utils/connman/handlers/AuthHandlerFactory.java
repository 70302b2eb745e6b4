package t3.utils.connman.handlers;

import com.mongodb.AuthenticationMechanism;
import com.mongodb.MongoCredential;

import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection2;

/**
 * Applies the authentication mechanism of a parsed connection string, with its mechanism
 * properties, to a connection. User name, password and auth source are read by the parser.
 */
public final class AuthHandlerFactory {

    /**
     * Applies one mechanism's settings.
     */
    @FunctionalInterface
    public interface AuthHandler {
        void apply(Connection2 connection, MongoCredential credential);
    }

    private AuthHandlerFactory() {
    }

    /**
     * The handler for the credential's mechanism; the credential must name one.
     */
    public static AuthHandler forCredential(MongoCredential credential) {
        AuthenticationMechanism mechanism = credential.getAuthenticationMechanism();
        switch (mechanism) {
            case GSSAPI:
                return (connection, c) -> {
                    connection.setAuthMechanism(AuthMechanism.KERBEROS);
                    String serviceName = c.getMechanismProperty(MongoCredential.SERVICE_NAME_KEY, null);
                    if (serviceName != null) {
                        connection.setServiceName(serviceName);
                    }
                    Object canonicalize = c.getMechanismProperty(MongoCredential.CANONICALIZE_HOST_NAME_KEY, null);
                    if (canonicalize != null) {
                        connection.setCanonicalizeHostname(Boolean.parseBoolean(canonicalize.toString()));
                    }
                };
            case PLAIN:
                return (connection, c) -> connection.setAuthMechanism(AuthMechanism.LDAP);
            case MONGODB_X509:
                return (connection, c) -> connection.setAuthMechanism(AuthMechanism.X509);
            case SCRAM_SHA_256:
                return (connection, c) -> connection.setAuthMechanism(AuthMechanism.SHA256);
            case MONGODB_AWS:
                return (connection, c) -> {
                    connection.setAuthMechanism(AuthMechanism.MONGODB_AWS);
                    String sessionToken = c.getMechanismProperty(MongoCredential.AWS_SESSION_TOKEN_KEY, null);
                    if (sessionToken != null) {
                        connection.setSessionToken(sessionToken);
                    }
                };
            default:
                // MONGODB-OIDC is compared by name, as older drivers lack the constant.
                if ("MONGODB-OIDC".equals(mechanism.getMechanismName())) {
                    return (connection, c) -> connection.setAuthMechanism(AuthMechanism.OIDC);
                }
                return (connection, c) -> connection.setAuthMechanism(AuthMechanism.SHA1);
        }
    }
}
