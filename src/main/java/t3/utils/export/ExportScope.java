package t3.utils.export;

import java.util.HashMap;
import java.util.Map;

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
