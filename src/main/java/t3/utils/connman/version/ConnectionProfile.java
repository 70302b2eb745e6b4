/*
 * Takes a one-time copy of a Connection2's authentication, database and TLS settings and exposes
 * the copies through getters. The constructor reads every value once, and later changes to the
 * connection are not seen. A profile built with the no-argument constructor keeps the field
 * defaults: an empty password array, a null database and SSL off.
 */
package t3.utils.connman.version;

import java.util.function.Function;

import com.google.common.base.Strings;

import app.utils.connman.AuthMechanism;
import t3.utils.connman.ssl.SslOptions;
import t3.utils.tls.CertificatePreference;
import app.utils.connman.Connection2;

public class ConnectionProfile
{
    private boolean useAuth;
    private AuthMechanism authMechanism;
    private String username;
    private boolean hasAuthSource;
    private String authSource;
    private boolean hasPassword;
    /**
     * Starts as an empty array rather than null, so a default-built profile returns an empty
     * password.
     */
    private char[] password = new char[0];
    private String database = null;
    private SslOptions sslOptions;
    private boolean sslEnabled = false;
    private boolean allowInvalidHostnames;
    private CertificatePreference caSource;
    private String caFile;
    private String clientCertPath;
    private boolean useClientCertPassword;
    private String clientCertPassword;

    public ConnectionProfile() {}

    public ConnectionProfile(Connection2 connection)
    {
        this.useAuth = connection.getUseAuth();
        this.authMechanism = connection.getAuthMechanism();
        // With auth off, username and authSource are set to "" and the connection's own values are
        // not read.
        this.username = this.useAuth ? connection.getUsername() : "";
        this.authSource = this.useAuth ? connection.getAuthSource() : "";
        this.sslEnabled = connection.getSslEnabled();
        // Depends on authSource having already been filtered on the line above, so it is false
        // whenever auth is off. Moving this line earlier would read a field that is not yet set.
        this.hasAuthSource = !Strings.isNullOrEmpty(this.authSource) ;
        // Both conditions are needed. A connection that reports a password while auth is off still
        // gives hasPassword false and an empty password.
        this.hasPassword = this.useAuth && connection.getHasPassword();
        // The callback returns a clone of the characters it is given, or an empty array for null,
        // so the profile holds its own array. With no password, an empty array is stored.
        this.password = this.hasPassword ? (char[]) connection.getPasswordSource()
                                                     .withPlaintext((Function<char[], char[]>) cs -> cs != null ? cs.clone() : new char[0])
                                         : new char[0];
        this.database = connection.getDatabase();
        this.sslOptions = connection.getSslOptions();
        this.allowInvalidHostnames = connection.isSslInvalidHostNameAllowed();
        this.caSource = connection.getCaSource();
        this.caFile = connection.getCaFile();
        this.clientCertPath = connection.getKeyFile();
        this.useClientCertPassword = connection.isUseClientCertPassword();
        // Reads the key password whether or not useClientCertPassword is set.
        this.clientCertPassword = connection.getKeyPassword().asString();
    }

    public boolean isAllowInvalidHostnames() {
        return allowInvalidHostnames;
    }

    public CertificatePreference getCaSource() {
        return caSource;
    }

    public String getCaFile() {
        return caFile;
    }

    public String getClientCertPath() {
        return clientCertPath;
    }

    public boolean isUseClientCertPassword() {
        return useClientCertPassword;
    }

    public String getClientCertPassword() {
        return clientCertPassword;
    }

    public boolean getUseAuth()
    {
        return this.useAuth;
    }

    public AuthMechanism getAuthMechanism()
    {
        return this.authMechanism;
    }

    public String getUsername()
    {
        return this.username;
    }

    public String getAuthSource()
    {
        return this.authSource;
    }

    public boolean getSslEnabled()
    {
        return this.sslEnabled;
    }

    public boolean getHasAuthSource()
    {
        return this.hasAuthSource;
    }

    public boolean getHasPassword()
    {
        return this.hasPassword;
    }

    /**
     * Returns the stored array itself, so a caller that clears it also clears the profile's
     * password.
     */
    public char[] getPassword()
    {
        return this.password;
    }

    public String getDatabase()
    {
        return this.database;
    }

    public SslOptions getSslOptions() {
        return sslOptions;
    }
}
