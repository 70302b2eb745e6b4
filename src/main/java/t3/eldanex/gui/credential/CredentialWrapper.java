/*
 * Adapts an SshTunnelConfig to CredentialView by forwarding each getter and setter to the wrapped
 * config. Reads and writes act on that config directly, with no copy of their own and no
 * lastModified tracking.
 */
package t3.eldanex.gui.credential;

import app.utils.connman.model.ServerDescription;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.ssh.SshAuthMethod;
import t3.utils.ssh.SshTunnelConfig;

public class CredentialWrapper implements CredentialView {

    /**
     * Not null-checked; every view method dereferences it, so a null config makes each call throw
     * NullPointerException.
     */
    private SshTunnelConfig credential;


    public CredentialWrapper(SshTunnelConfig credential) {
        this.credential = credential;
    }

    public SshTunnelConfig getCredential() {
        return credential;
    }

    /**
     * Swapping the config sends all later view calls to the new one; the old config keeps whatever
     * was already written to it.
     */
    public void setCredential(SshTunnelConfig credential) {
        this.credential = credential;
    }

    @Override
    public ServerDescription getServer() {
        return credential.getServer();
    }

    @Override
    public void setServer(ServerDescription server) {
        credential.setServer(server);
    }

    @Override
    public String getUsername() {
        return credential.getUsername();
    }

    @Override
    public void setUsername(String username) {
        credential.setUsername(username);
    }

    @Override
    public SshAuthMethod getAuthMode() {
        return credential.getAuthMode();
    }

    @Override
    public void setAuthMode(SshAuthMethod authMode) {
        credential.setAuthMode(authMode);
    }

    /**
     * The view's SSH password is the config's plain password field; this getter and setter map
     * between the two names.
     */
    @Override
    public EncryptedSecret getSshPassword() {
        return credential.getPassword();
    }

    @Override
    public void setSshPassword(EncryptedSecret password) {
        credential.setPassword(password);
    }




    @Override
    public String getPrivateKeyPath() {
        return credential.getPrivateKeyPath();
    }

    @Override
    public void setPrivateKeyPath(String privateKeyPath) {
        credential.setPrivateKeyPath(privateKeyPath);
    }

    /**
     * On the config side the flag is named isPrivateKeyUsePassword; only the word order differs.
     */
    @Override
    public boolean isUsePrivateKeyPassword() {
        return credential.isPrivateKeyUsePassword();
    }

    @Override
    public void setUsePrivateKeyPassword(boolean usePrivateKeyPassword) {
        credential.setPrivateKeyUsePassword(usePrivateKeyPassword);
    }

    @Override
    public EncryptedSecret getPrivateKeyPassword() {
        return credential.getPrivateKeyPassword();
    }

    @Override
    public void setPrivateKeyPassword(EncryptedSecret password) {
        credential.setPrivateKeyPassword(password);
    }



}
