/*
 * Chooses which masking methods the field masking dialog offers for a data type. Every list starts
 * with NOT_MASKED, NULL_OUT and EXCLUDE_FIELD. SHUFFLING is added for every type except ObjectId
 * and arrays. Methods specific to the type follow those common entries.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod.*;

import java.util.List;

import app.utils.sqlexport.schema.ArraySchema;
import app.utils.sqlexport.schema.ScalarSchemaType;
import t3.utils.sqlexport.schema.SchemaType;

/**
 * The masking methods that apply to each data type; NOT_MASKED comes first.
 */
public final class MaskingMethods
{
    private MaskingMethods()
    {
    }

    public static List<MaskingMethod> forType(SchemaType type)
    {
        // Scalar types are matched by identity with the ScalarSchemaType constants, and arrays by
        // their ArraySchema class. The lists returned by List.of cannot be changed.
        if (type == ScalarSchemaType.stringType) {
            return List.of(NOT_MASKED, NULL_OUT, SHUFFLING, EXCLUDE_FIELD, SHOW_ONLY_FIRST_CHARACTERS, SHOW_ONLY_LAST_CHARACTERS,
                    SCRAMBLE_CHARACTERS, MASK_ENTIRE_STRING, MASK_STRING_BY_REGEX, MASK_ENTIRE_STRING_BY_FIXED_VALUE,
                    MASK_WITH_RANDOM_STRING);
        } else if (type == ScalarSchemaType.intType || type == ScalarSchemaType.longType || type == ScalarSchemaType.numberType
                || type == ScalarSchemaType.decimalType) {
            return List.of(NOT_MASKED, NULL_OUT, SHUFFLING, EXCLUDE_FIELD, SUBSTITUTE_ENTIRE_NUMERIC_VALUE, ADD_PERCENTAGE_TO_NUMBER,
                    SUBTRACT_PERCENTAGE_FROM_NUMBER);
        } else if (type == ScalarSchemaType.dateType || type == ScalarSchemaType.timestampType) {
            return List.of(NOT_MASKED, NULL_OUT, SHUFFLING, EXCLUDE_FIELD, RANDOM_DATE, FIXED_DATE);
        } else if (type == ScalarSchemaType.booleanType) {
            return List.of(NOT_MASKED, NULL_OUT, SHUFFLING, EXCLUDE_FIELD, NEGATE_BOOLEAN_VALUE, SUBSTITUTE_ENTIRE_BOOLEAN_VALUE);
        } else if (type == ScalarSchemaType.objectIdType) {
            return List.of(NOT_MASKED, NULL_OUT, EXCLUDE_FIELD, GENERATE_NEW_OBJECT_ID);
        } else if (type instanceof ArraySchema) {
            return List.of(NOT_MASKED, NULL_OUT, EXCLUDE_FIELD, EMPTY_ARRAY);
        }
        // A type matched by no branch gets only the four methods that do not depend on the value's
        // type.
        return List.of(NOT_MASKED, NULL_OUT, SHUFFLING, EXCLUDE_FIELD);
    }
}
