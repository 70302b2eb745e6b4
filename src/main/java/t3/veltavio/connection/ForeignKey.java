package t3.veltavio.connection;

import java.util.List;

import convert.veltavio.QualifiedColumn;

/**
 * A foreign key between two tables: the referencing (source) table, the referenced (target) table,
 * and their columns, pair by pair.
 */
public class ForeignKey {

    private final QualifiedColumn sourceColumn;
    private final QualifiedColumn targetColumn;
    private final List<String> sourceColumns;
    private final List<String> targetColumns;

    public ForeignKey(QualifiedColumn sourceColumn, QualifiedColumn targetColumn, List<String> sourceColumns, List<String> targetColumns) {
        this.sourceColumn = sourceColumn;
        this.targetColumn = targetColumn;
        this.sourceColumns = sourceColumns;
        this.targetColumns = targetColumns;
    }

    /** The referencing table. */
    public QualifiedColumn getSourceColumn() {
        return sourceColumn;
    }

    /** The referenced table. */
    public QualifiedColumn getTargetColumn() {
        return targetColumn;
    }

    public List<String> getSourceColumns() {
        return sourceColumns;
    }

    public List<String> getTargetColumns() {
        return targetColumns;
    }
}
