package app.utils.connman;

import java.util.function.Function;

/**
 * Plain snapshot of a connection's authentication settings, in the slots the authentication
 * panel reads. A null connection leaves the defaults: DEFAULT mechanism, empty password,
 * everything else null or false.
 */
public class ConnectionInfo {
    private AuthMechanism mode = AuthMechanism.DEFAULT;
    private String host;
    private String username;
    /**
     * Starts as an empty array, so the no-arg and null-config paths never hold a null password.
     */
    private char[] password = new char[0];
    private String[] tagSets;
    private String sshKeyFile;
    private String sshUser;
    private String sshHost;
    private boolean readOnly;
    private String sshPassphrase;
    private boolean sslEnabled;
    private boolean sshEnabled;

    public ConnectionInfo() {
    }

    /**
     * Takes the authentication settings of the connection into the slots that
     * AuthenticationPanel.loadFrom reads them from; AuthenticationPanel.applyTo writes them back.
     */
    public ConnectionInfo(Connection2 connection) {
        if (connection == null) {
            return;
        }

        this.mode = connection.getAuthMechanism();
        this.host = connection.getAuthSource();
        // the placeholder user name is shown as an empty field
        if (connection.getUsername().equals("<3t__user>")) {
            this.username = "";
        } else {
            this.username = connection.getUsername();
        }

        // The secret's chars are cloned, so this object keeps its own copy, and a null secret
        // becomes an empty array.
        this.password = (char[]) connection.getPasswordSecret().withPlaintext((Function<char[], char[]>) chars -> {
            return chars != null ? chars.clone() : new char[0];
        });

        this.sshHost = connection.getKdc();
        this.sshUser = connection.getRealm();
        this.sshKeyFile = connection.getServiceName();
        this.readOnly = connection.isCanonicalizeHostname();
        this.sshPassphrase = connection.getSessionToken();
        this.tagSets = connection.getDatabases();
        this.sslEnabled = connection.isAlwaysShowDbFromUserRole();
        this.sshEnabled = connection.isAlwaysShowAuthDb();
    }

    public AuthMechanism getMode() {
        return this.mode;
    }

    public String getHost() {
        return this.host;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Returns the stored array itself, so writes by the caller change this object's password.
     */
    public char[] getPassword() {
        return this.password;
    }

    public String getSshHost() {
        return this.sshHost;
    }

    public String getSshUser() {
        return this.sshUser;
    }

    public String getSshKeyFile() {
        return this.sshKeyFile;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public String getSshPassphrase() {
        return this.sshPassphrase;
    }

    public String[] getTagSets() {
        return this.tagSets;
    }

    public boolean isSshEnabled() {
        return this.sshEnabled;
    }

    public boolean isSslEnabled() {
        return this.sslEnabled;
    }
}
