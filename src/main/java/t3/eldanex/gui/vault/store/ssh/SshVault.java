package t3.eldanex.gui.vault.store.ssh;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.repository.Repository;
import t3.utils.keystore.dialog.EncryptedSecret;

/**
 * The saved SSH profiles. A profile saved under a name is a template that many connections can
 * use; a profile saved under a connection id belongs to that connection alone.
 */
public class SshVault {

    private final Repository repository;

    public SshVault(Repository repository) {
        this.repository = repository;
    }

    public boolean hasTemplate(String name) {
        return repository.containsKey(name);
    }

    /**
     * The profile saved under the name, or null.
     */
    public SshCredential getTemplate(String name) {
        return name == null ? null : (SshCredential) repository.get(name);
    }

    /**
     * The profile that belongs to the connection, or null.
     */
    public SshCredential findForConnection(UUID connectionId) {
        return connectionId == null ? null : (SshCredential) repository.get(connectionId.toString());
    }

    /**
     * The names of the saved templates, i.e. the keys that are not connection ids.
     */
    public List<String> getTemplateNames() {
        List<String> names = new ArrayList<>();
        for (Object key : repository.keys()) {
            if (!isConnectionId((String) key)) {
                names.add((String) key);
            }
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * Saves the profile under its name.
     */
    public void save(SshCredential credential) throws Exception {
        repository.put(credential.getName(), credential);
    }

    /**
     * Removes the stored passwords and passphrases of every profile, e.g. after the master
     * password was reset and they can no longer be decrypted.
     */
    public void clearPasswords() {
        for (Object key : repository.keys()) {
            SshCredential credential = (SshCredential) repository.get((String) key);
            credential.setSshPassword(new EncryptedSecret());
            credential.setPrivateKeyPassword(new EncryptedSecret());
            try {
                repository.put((String) key, credential);
            } catch (Exception e) {
                Logger.error(e, "Could not clear the passwords of SSH profile {0}", key);
            }
        }
    }

    private static boolean isConnectionId(String key) {
        try {
            UUID.fromString(key);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
