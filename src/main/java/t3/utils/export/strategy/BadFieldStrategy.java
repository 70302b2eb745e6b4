package t3.utils.export.strategy;

import java.util.function.Consumer;

import app.utils.document.DocField;
import t3.utils.export.tree.FieldConversionException;
import t3.veltavio.mapping.NamedFieldDescriptor;

/**
 * What happens to a value that cannot be converted to its field's type.
 */
public enum BadFieldStrategy {
    NULL("Store null"),
    SKIP("Leave the field out"),
    FAIL("Stop with an error");

    private final String description;

    BadFieldStrategy(String description) {
        this.description = description;
    }

    public String getUserFriendlyDescription() {
        return description;
    }

    /**
     * Applies this strategy to a field whose column value could not be converted: stores null,
     * leaves the field out, or stops the import with the error.
     */
    public void handleBadField(Consumer<DocField> add, NamedFieldDescriptor field, String columnName, Exception error) throws FieldConversionException {
        switch (this) {
        case NULL:
            add.accept(new DocField(field.getName(), field.getFieldType(), null));
            break;
        case SKIP:
            break;
        default:
            throw new FieldConversionException("The value of column " + columnName + " can't be converted to " + field.getFieldType(), error);
        }
    }
}
