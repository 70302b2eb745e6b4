package app.utils.connman;

import java.util.Optional;

import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.vault.store.ssh.SshVaultProvider;
import t3.utils.keystore.dialog.EncryptedSecret;

/**
 * The SSH profile values a connection's tunnel settings defer to. Each getter answers null when
 * there is no profile of that id, so the tunnel settings fall back to their own values.
 */
public final class SshProfileValues {

    public static final SshProfileValues INSTANCE = new SshProfileValues();

    private SshProfileValues() {
    }

    private Optional<SshCredential> profile(String profileId) {
        if (profileId == null || profileId.isEmpty()) {
            return Optional.empty();
        }
        return SshVaultProvider.find().map(vault -> vault.getTemplate(profileId));
    }

    public String getSSHUsername(String profileId) {
        return profile(profileId).map(SshCredential::getUsername).orElse(null);
    }

    public EncryptedSecret getSSHPassword(String profileId) {
        return profile(profileId).map(SshCredential::getSshPassword).orElse(null);
    }

    public EncryptedSecret getSSHPrivateKeyPassphrase(String profileId) {
        return profile(profileId).map(SshCredential::getPrivateKeyPassword).orElse(null);
    }

    public String getSSHPrivateKeyCertificatePath(String profileId) {
        return profile(profileId).map(SshCredential::getPrivateKeyPath).orElse(null);
    }

    /**
     * Drops the stored passwords of all SSH profiles.
     */
    public void clearPasswords() {
        SshVaultProvider.find().ifPresent(vault -> vault.clearPasswords());
    }
}
