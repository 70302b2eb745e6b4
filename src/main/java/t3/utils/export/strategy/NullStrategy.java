package t3.utils.export.strategy;

import java.util.function.Consumer;

import app.utils.document.DocField;
import app.utils.document.FieldType;
import t3.veltavio.mapping.FieldDescriptor;

/**
 * What a SQL NULL becomes in the migrated document.
 */
public enum NullStrategy {
    NULL("Store as null"),
    OMIT("Leave the field out");

    private final String description;

    NullStrategy(String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }

    /**
     * Adds what a SQL NULL in the field's column becomes: a null field, or nothing.
     */
    public void process(FieldDescriptor field, Consumer<DocField> add) {
        if (this == NULL) {
            add.accept(new DocField(field.getName(), FieldType.NULL, null));
        }
    }
}
