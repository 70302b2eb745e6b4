/*
 * Keeps SshCredential objects in memory but stores them as maps: load turns each stored map into a
 * credential with fromMap, and snapshot turns each credential back with toMap before the file is
 * written.
 */
package t3.eldanex.gui.repository;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import t3.eldanex.gui.credential.SshCredential;
import app.utils.FileStore;

public class SshCredentialRepository extends FileRepository {

    public SshCredentialRepository(FileStore fileStore, Path file) throws Exception {
        super(fileStore, file);
    }

    @Override
    protected void load(Map map) throws Exception {

        // Every loaded value must itself be a map in SshCredential's map form.
        for (Map.Entry<String, Map> entry : ((Set<Map.Entry<String, Map>>) map.entrySet())) {
            String key = entry.getKey();
            SshCredential sshCredential = SshCredential.fromMap(entry.getValue());
            this.entries.put(key, sshCredential);
        }
    }

    @Override
    protected Map snapshot() {
        Map map = new ConcurrentHashMap();
        // Each stored value must be an SshCredential, or the cast throws ClassCastException.
        entries.forEach((s, sshCredential) -> {
            map.put(s, SshCredential.toMap((SshCredential) sshCredential));

        });
        return map;
    }

}
