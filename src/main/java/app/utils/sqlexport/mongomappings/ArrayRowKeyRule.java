/*
 * Checks whether a child can be added to an array-to-rows mapping without clashing with another
 * child that already handles the same element type, judged by the owner's type-to-name table and
 * the declared key field.
 */
package app.utils.sqlexport.mongomappings;

import app.utils.TextUtils;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.sqlexport.schema.SchemaType;

public class ArrayRowKeyRule extends MappingValidator {

    public final static MappingCheckResult UNMATCHED = new MappingCheckResult();

    public ArrayRowKeyRule(ArrayRowsMapping owner) {
        super(owner);
    }

    @Override
    protected MappingCheckResult validateExtra(FieldMapping keyField,
            FieldMapping child)
    {
        // The key field's path is split on dots and resolved inside the owner, so a key field that
        // is not found there counts as no key.
        ArrayRowsMapping owner = (ArrayRowsMapping) getOwner();

        SchemaField declaredKeyField = null;
        if (keyField != null) {
            FieldMapping f = owner.getChildByPath(TextUtils
                    .split(keyField.getColumn().getPath(), "\\."));
            declaredKeyField = f == null ? null : f.getColumn();
        }
        // the child's element type is already mapped by a different field
        SchemaType childType = child.getColumn().getType();
        // A clash exists when the child's type is already registered and no key field of that same
        // type is declared. For example, if a number child is registered and there is no key,
        // another number child yields UNMATCHED.
        if (owner.elementNames.containsKey(childType)
                && (declaredKeyField == null
                || !declaredKeyField.getType().equals(childType)))
        {
            return UNMATCHED;
        } else {
            return OK;
        }
    }
}
