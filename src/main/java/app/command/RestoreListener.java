/*
 * Callbacks for progress, log-level messages and per-collection outcomes of a restore run, with
 * database and collection passed separately and counts as long values.
 */
package app.command;

import java.util.Optional;

public interface RestoreListener {

    void onProgress(String database, String collection, long done, long total);

    void onError(String message);

    void onWarning(String message);

    void onInfo(String message);

    void onCollectionDone(String database, String collection, long processed);

    void onIndexDone(String database, String collection, long processed);

    void onCollectionFailure(String database, String collection, String message, long processed);

    /**
     * details is a raw Optional, so the signature does not fix its content type.
     */
    void onCollectionMessage(String database, String collection, String message, Optional details);
}
