package app.utils.connman;

import java.io.Serializable;

/**
 * Collection history setting of one connection: whether history follows the global default, is
 * always on or never on, and which changes it records. The values it was created with stay
 * available, so the connection dialog can go back to them.
 */
public class CollectionHistoryOptions implements Serializable {

    HistoryMode mode;
    final HistoryMode initialMode;
    private boolean recordDeletion;
    private boolean recordUpdate;
    private final boolean initialRecordDeletion;
    private final boolean initialRecordUpdate;

    public CollectionHistoryOptions(HistoryMode mode, boolean recordDeletion, boolean recordUpdate) {
        this.mode = mode;
        this.initialMode = mode;
        this.recordDeletion = recordDeletion;
        this.recordUpdate = recordUpdate;
        this.initialRecordDeletion = recordDeletion;
        this.initialRecordUpdate = recordUpdate;
    }

    public boolean isUseGlobalDefault() {
        return mode == HistoryMode.GLOBAL_DEFAULT;
    }

    public boolean isAlwaysEnabled() {
        return mode == HistoryMode.ALWAYS_ENABLED;
    }

    public boolean isNeverEnabled() {
        return mode == HistoryMode.NEVER_ENABLED;
    }

    public void setUseGlobalDefault() {
        mode = HistoryMode.GLOBAL_DEFAULT;
    }

    /**
     * Returns whether history was always enabled already.
     */
    public boolean setAlwaysEnabled() {
        boolean wasEnabled = isAlwaysEnabled();
        mode = HistoryMode.ALWAYS_ENABLED;
        return wasEnabled;
    }

    public void setNeverEnabled() {
        mode = HistoryMode.NEVER_ENABLED;
    }

    public boolean isRecordDeletion() {
        return recordDeletion;
    }

    public void setRecordDeletion(boolean recordDeletion) {
        this.recordDeletion = recordDeletion;
    }

    public boolean isRecordUpdate() {
        return recordUpdate;
    }

    public void setRecordUpdate(boolean recordUpdate) {
        this.recordUpdate = recordUpdate;
    }

    public boolean isInitialRecordDeletion() {
        return initialRecordDeletion;
    }

    public boolean isInitialRecordUpdate() {
        return initialRecordUpdate;
    }
}
