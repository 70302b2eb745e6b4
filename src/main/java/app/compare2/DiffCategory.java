/*
 * Kinds of comparison outcome that SyncDialog can show as legend rows.
 */
package app.compare2;

public enum DiffCategory {
    DIFFERING,
    SOURCE_ONLY,
    TARGET_ONLY,
    MATCH_FIELDS,
    FIELDS_EXCLUDED,
    NO_DIFF,
    ;
}
