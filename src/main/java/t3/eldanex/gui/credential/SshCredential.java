/*
 * Holds one named SSH login in its own fields and converts it to and from the other forms the
 * program uses. copyOf duplicates a credential, readFrom and writeTo move values between it and an
 * SshTunnelConfig, and toMap and fromMap turn it into a string-keyed map for storage and back.
 * Every setter stamps lastModified with the current time, while fromMap assigns fields directly so
 * the stored timestamp is kept. Equality covers only the connection fields, not name or
 * lastModified.
 */
package t3.eldanex.gui.credential;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.utils.connman.model.InvalidHostException;
import app.utils.connman.model.ServerDescription;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.ssh.SshAuthMethod;
import t3.utils.ssh.SshTunnelConfig;


public class SshCredential implements CredentialView{

    public static final String TYPE_NAME = "SshCredential";
    /**
     * Written into each map under the key version.
     */
    private static final int VERSION = 1;

    protected String name;
    /**
     * Set at construction and on every setter call; fromMap overwrites it with the stored value.
     */
    protected Instant lastModified = Instant.now();

    private ServerDescription server = new ServerDescription("localhost", 22);

    private String username = "";

    private SshAuthMethod authMode = SshAuthMethod.PASSWORD;

    /**
     * Secrets start as fresh EncryptedSecret instances rather than null, so equals can call equals
     * on them for a new credential.
     */
    private EncryptedSecret sshPassword = new EncryptedSecret();

    private String privateKeyPath = "";
    private boolean usePrivateKeyPassword = false;
    private EncryptedSecret privateKeyPassword = new EncryptedSecret();

    /**
     * The no-argument form gives an empty name; fromMap uses it and then replaces the name.
     */
    public SshCredential() {
        this("");
    }

    public SshCredential(String name) {
        this.name = name;
    }

    /**
     * Returns null for null input. The server is wrapped in a new ServerDescription, but both
     * EncryptedSecret instances are shared with the source. The copy's lastModified is the time of
     * copying, because each setter resets it.
     */
    public static SshCredential copyOf(SshCredential credential) {
        if (credential == null) {
            return null;
        }

        SshCredential copy = new SshCredential(credential.getName());
        copy.setServer(new ServerDescription(credential.getServer()));
        copy.setUsername(credential.getUsername());
        copy.setAuthMode(credential.getAuthMode());
        copy.setSshPassword(credential.getSshPassword());
        copy.setPrivateKeyPath(credential.getPrivateKeyPath());
        copy.setUsePrivateKeyPassword(credential.isUsePrivateKeyPassword());
        copy.setPrivateKeyPassword(credential.getPrivateKeyPassword());

        return copy;

    }

    /**
     * Starts from new SshTunnelConfig(config), overwrites the seven credential fields from
     * credential and sets enabled to true whatever config held. The credential's name and
     * lastModified are not carried over, and the server and both secrets are passed as new
     * instances built from the credential's.
     */
    public static SshTunnelConfig writeTo(SshTunnelConfig config, SshCredential credential) {
        SshTunnelConfig updated = new SshTunnelConfig(config);
        updated.setServer(new ServerDescription(credential.getServer()));
        updated.setAuthMode(credential.getAuthMode());
        updated.setUsername(credential.getUsername());
        updated.setPassword(new EncryptedSecret(credential.getSshPassword()));
        updated.setPrivateKeyPath(credential.getPrivateKeyPath());
        updated.setPrivateKeyUsePassword(credential.isUsePrivateKeyPassword());
        updated.setPrivateKeyPassword(new EncryptedSecret(credential.getPrivateKeyPassword()));
        updated.setEnabled(true);
        return updated;
    }

    /**
     * Inverse of writeTo: the name comes from the caller, not the config, and the result's
     * lastModified is the read time because each setter resets it.
     */
    public static SshCredential readFrom(SshTunnelConfig config, String name) {
        SshCredential credential = new SshCredential(name);
        credential.setServer(new ServerDescription(config.getServer()));
        credential.setUsername(config.getUsername());
        credential.setAuthMode(config.getAuthMode());
        credential.setSshPassword(new EncryptedSecret(config.getPassword()));
        credential.setPrivateKeyPath(config.getPrivateKeyPath());
        credential.setUsePrivateKeyPassword(config.isPrivateKeyUsePassword());
        credential.setPrivateKeyPassword(new EncryptedSecret(config.getPrivateKeyPassword()));
        return credential;
    }


    // builds a credential from its map form
    public static SshCredential fromMap(Map map) {
        // Fields are assigned directly rather than through setters, so the stored lastModified
        // survives instead of being reset to now.
        SshCredential credential = new SshCredential();
        credential.name = (String) map.get("name");
        // The map must carry the object types toMap puts in, such as an Instant, an SshAuthMethod
        // and EncryptedSecret instances rather than strings; a value of another type throws
        // ClassCastException.
        credential.lastModified = (Instant) map.get("lastModified");

        try {
            // The server is stored as text and parsed back here; when parsing fails, the rest of
            // the credential still loads.
            credential.server = ServerDescription.parse((String) map.get("serverDescription"));
        }catch (InvalidHostException e){
            // falls back to an empty server description
            credential.server = new ServerDescription();
        }

        credential.username = (String) map.get("username");
        credential.authMode = (SshAuthMethod) map.get("authMode");
        credential.sshPassword = (EncryptedSecret) map.get("sshPassword");
        credential.privateKeyPath = (String) map.get("privateKeyPath");
        // Unboxing needs a Boolean under this key; a missing value would throw
        // NullPointerException.
        credential.usePrivateKeyPassword = (Boolean) map.get("usePrivateKeyPassword");
        credential.privateKeyPassword = (EncryptedSecret) map.get("privateKeyPassword");

        return credential;
    }

    // converts a credential to its map form
    public static Map toMap(SshCredential credential) {
        // A LinkedHashMap keeps insertion order, so the keys come out in the order they are
        // written below.
        Map map = new LinkedHashMap();
        map.put("name", credential.getName());
        map.put("lastModified", credential.getLastModified());
        map.put("version", VERSION);
        // Only the server is stored in string form, which fromMap parses back; every other value
        // goes in as the object itself.
        map.put("serverDescription", credential.getServer().toString());
        map.put("username", credential.getUsername());
        map.put("authMode", credential.getAuthMode());
        map.put("sshPassword", credential.getSshPassword());
        map.put("privateKeyPath", credential.getPrivateKeyPath());
        map.put("usePrivateKeyPassword", credential.isUsePrivateKeyPassword());
        map.put("privateKeyPassword", credential.getPrivateKeyPassword());

        return map;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        updateLastModified();
    }

    /**
     * Called by every setter, so lastModified marks the last change made through a setter.
     */
    protected void updateLastModified() {
        this.lastModified = Instant.now();
    }

    public Instant getLastModified() {
        return lastModified;
    }

    /**
     * Covers the same seven fields as equals and leaves out name and lastModified, so two
     * credentials differing only in name or edit time are equal and hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                server, username, authMode, sshPassword,
                privateKeyPath, usePrivateKeyPassword, privateKeyPassword);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SshCredential that = (SshCredential) o;
        // The equals calls need username, server, key path and both secrets to be non-null on this
        // side; authMode is compared with ==, as for enum constants.
        return usePrivateKeyPassword == that.usePrivateKeyPassword &&
                server.equals(that.server) &&
                username.equals(that.username) &&
                authMode == that.authMode &&
                sshPassword.equals(that.sshPassword) &&
                privateKeyPath.equals(that.privateKeyPath) &&
                privateKeyPassword.equals(that.privateKeyPassword);
    }

    @Override
    public ServerDescription getServer() {
        return server;
    }

    @Override
    public void setServer(ServerDescription server) {
        // Stores the given instance itself with no null check; copyOf and readFrom pass a new
        // ServerDescription when they need one apart from the source.
        this.server = server;
        updateLastModified();
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
        updateLastModified();
    }

    @Override
    public SshAuthMethod getAuthMode() {
        return authMode;
    }

    @Override
    public void setAuthMode(SshAuthMethod authMode) {
        this.authMode = authMode;
        updateLastModified();
    }

    @Override
    public EncryptedSecret getSshPassword() {
        return sshPassword;
    }

    @Override
    public void setSshPassword(EncryptedSecret sshPassword) {
        this.sshPassword = sshPassword;
        updateLastModified();
    }




    @Override
    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    @Override
    public void setPrivateKeyPath(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
        updateLastModified();
    }

    @Override
    public boolean isUsePrivateKeyPassword() {
        return usePrivateKeyPassword;
    }

    @Override
    public void setUsePrivateKeyPassword(boolean usePrivateKeyPassword) {
        this.usePrivateKeyPassword = usePrivateKeyPassword;
        updateLastModified();
    }

    @Override
    public EncryptedSecret getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    @Override
    public void setPrivateKeyPassword(EncryptedSecret privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
        updateLastModified();
    }

}
