package t3.utils.export;

import java.util.HashMap;
import java.util.Map;

import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;

/**
 * The options an export job shares among its units: where files go by default and how their
 * names are built, the cursor timeout, whether the incremental and data masking panels show, and
 * what to do when a target changed since the last run. Stored under the same keys as the export
 * defaults.
 */
public class ExportScope {

    private final String defaultPath;
    public final String invalidCharReplacement;
    public final boolean disableCursorTimeout;
    private final String defaultFilePlaceholder;
    public final boolean showIncrementalExecution;
    public final UpdatePolicy targetUpdateMode;
    public final boolean showDataMaskingIntegration;

    public ExportScope(String defaultPath, String invalidCharReplacement, boolean disableCursorTimeout,
            String defaultFilePlaceholder, boolean showIncrementalExecution, UpdatePolicy targetUpdateMode,
            boolean showDataMaskingIntegration) {
        this.defaultPath = defaultPath;
        this.invalidCharReplacement = invalidCharReplacement;
        this.disableCursorTimeout = disableCursorTimeout;
        this.defaultFilePlaceholder = defaultFilePlaceholder;
        this.showIncrementalExecution = showIncrementalExecution;
        this.targetUpdateMode = targetUpdateMode;
        this.showDataMaskingIntegration = showDataMaskingIntegration;
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public String getDefaultFilePlaceholder() {
        return defaultFilePlaceholder;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("defaultPath", defaultPath);
        map.put("invalidCharReplacement", invalidCharReplacement);
        map.put("disableCursorTimeout", disableCursorTimeout);
        map.put("defaultFilePlaceholder", defaultFilePlaceholder);
        map.put("showIncrementalExecutionOptions", showIncrementalExecution);
        map.put("targetUpdateMode", targetUpdateMode.name());
        map.put("showDataMaskingIntegration", showDataMaskingIntegration);
        return map;
    }

    /**
     * The defaults for new exports, as the export settings dialog's "Set as default" stored them in
     * the "ExportTab" store; a value never stored reads as in {@link #fromMap(Map)}, but the
     * replacement of reserved characters as "_", the one the export uses when none is set.
     */
    public static ExportScope loadDefaults() {
        PropertyStore store = PreferencesManager.getInstance().getStore("ExportTab");
        String mode = store.getString("targetUpdateMode");
        return new ExportScope(store.getString("defaultPath"),
                store.getProperty("invalidCharReplacement", "_"),
                store.getBoolean("disableCursorTimeout", false),
                store.getProperty("defaultFilePlaceholder", ""),
                store.getBoolean("showIncrementalExecutionOptions", false),
                mode == null ? UpdatePolicy.ASK_NEXT_TIME : UpdatePolicy.valueOf(mode),
                store.getBoolean("showDataMaskingIntegration", false));
    }

    /**
     * Flags missing from the map read as false, a missing update mode as ASK_NEXT_TIME.
     */
    public static ExportScope fromMap(Map<String, Object> map) {
        String mode = (String) map.get("targetUpdateMode");
        return new ExportScope((String) map.get("defaultPath"),
                (String) map.get("invalidCharReplacement"),
                Boolean.TRUE.equals(map.get("disableCursorTimeout")),
                (String) map.getOrDefault("defaultFilePlaceholder", ""),
                Boolean.TRUE.equals(map.get("showIncrementalExecutionOptions")),
                mode == null ? UpdatePolicy.ASK_NEXT_TIME : UpdatePolicy.valueOf(mode),
                Boolean.TRUE.equals(map.get("showDataMaskingIntegration")));
    }
}
