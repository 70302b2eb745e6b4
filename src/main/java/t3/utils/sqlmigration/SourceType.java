package t3.utils.sqlmigration;

/**
 * Where a migration unit's data model came from: made from a SQL table or query, or read from a
 * Hackolade model file.
 */
public enum SourceType {
    SQL, HACKOLADE
}
