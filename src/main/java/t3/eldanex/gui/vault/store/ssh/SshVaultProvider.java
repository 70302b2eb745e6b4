package t3.eldanex.gui.vault.store.ssh;

import java.util.Optional;

import org.pmw.tinylog.Logger;

import app.utils.AppDataLocations;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.FileStore;
import t3.eldanex.gui.repository.SshCredentialRepository;

/**
 * Hands out the vault of saved SSH profiles. Profiles are shared with the team, so the vault
 * exists only where Team Sharing is licensed; elsewhere each connection keeps its own SSH
 * settings.
 */
public final class SshVaultProvider {

    static final String FILE_NAME = "ssh-profiles.dat";

    private static SshVault vault;

    private SshVaultProvider() {
    }

    /**
     * The vault, opened from the user's data folder on first use; empty without Team Sharing or
     * when the profiles file cannot be opened.
     */
    public static synchronized Optional<SshVault> find() {
        if (!AppInfo.hasFeature(Feature.TEAM_SHARING)) {
            return Optional.empty();
        }
        if (vault == null) {
            try {
                vault = new SshVault(new SshCredentialRepository(new FileStore(), AppDataLocations.resolve(FILE_NAME)));
            } catch (Exception e) {
                Logger.error(e, "Could not open the SSH profiles");
                return Optional.empty();
            }
        }
        return Optional.of(vault);
    }
}
