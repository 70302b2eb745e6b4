/*
 * Common getters and setters for one SSH login: server, username, auth method, password, private
 * key path, whether the key has a passphrase, and that passphrase. SshCredential keeps these
 * values in its own fields, while CredentialWrapper forwards them to an SshTunnelConfig, so
 * callers can edit either one the same way.
 */
package t3.eldanex.gui.credential;

import app.utils.connman.model.ServerDescription;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.ssh.SshAuthMethod;

/**
 * Unified view/wrapper for {@link SshCredential} and {@link t3.utils.ssh.SshTunnelConfig}.
 *
 */
public interface CredentialView {

    ServerDescription getServer();

    void setServer(ServerDescription server);

    String getUsername();

    void setUsername(String username);

    SshAuthMethod getAuthMode();

    void setAuthMode(SshAuthMethod authMode);

    EncryptedSecret getSshPassword();

    void setSshPassword(EncryptedSecret password);

    String getPrivateKeyPath();

    void setPrivateKeyPath(String privateKeyPath);

    boolean isUsePrivateKeyPassword();

    void setUsePrivateKeyPassword(boolean usePrivateKeyPassword);

    EncryptedSecret getPrivateKeyPassword();

    void setPrivateKeyPassword(EncryptedSecret password);

}
