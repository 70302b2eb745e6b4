/*
 * Bundles the source names, target names, field types and ignored flags of a field mapping; rowAt
 * builds a new MappingRow from the model and an index on every call, without caching.
 */
package t3.utils.export.ui2;

import java.util.List;

class MappingModel {

    final List sourceNames;
    final List targetNames;
    final t3.utils.export.ExportFieldType[] fieldTypes;
    final Boolean[] ignored;

    MappingModel(List sourceNames,
                 List targetNames,
                 t3.utils.export.ExportFieldType[] fieldTypes,
                 Boolean[] ignored) {
        this.sourceNames = sourceNames;
        this.targetNames = targetNames;
        this.fieldTypes = fieldTypes;
        this.ignored = ignored;

    }

    MappingRow rowAt(int row) {
        return new MappingRow(this, row);
    }
}
