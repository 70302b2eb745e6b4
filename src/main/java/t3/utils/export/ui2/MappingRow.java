package t3.utils.export.ui2;

import t3.utils.export.ExportFieldType;

/**
 * One row of the CSV mapping table: a view on the row'th entry of the model's names, type and
 * ignore flag.
 */
class MappingRow {

    final MappingModel model;
    final int row;

    MappingRow(MappingModel model, int row) {
        this.model = model;
        this.row = row;
    }

    String getSourceName() {
        return (String) model.sourceNames.get(row);
    }

    String getTargetName() {
        return (String) model.targetNames.get(row);
    }

    void setTargetName(String name) {
        model.targetNames.set(row, name);
    }

    ExportFieldType getFieldType() {
        return model.fieldTypes[row];
    }

    void setFieldType(ExportFieldType type) {
        model.fieldTypes[row] = type;
    }

    boolean isIgnored() {
        return Boolean.TRUE.equals(model.ignored[row]);
    }

    void setIgnored(boolean ignored) {
        model.ignored[row] = ignored;
    }
}
