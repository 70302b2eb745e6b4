/*
 * Checks that Precondition.parse reads back a condition written by toMap, and that the parsed
 * condition matches nodes by kind. A negated array condition rejects an ArrayField and accepts a
 * string field, a stored True type accepts even null, and an unknown type parses to null.
 */
package t3.eldanex.gui.filter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import app.utils.document.ArrayField;
import app.utils.document.DocNode;
import app.utils.document.FieldType;

class PreconditionTest {

    @Test
    void storedConditionsReadBackAndMatchFieldsByKind() {
        Precondition notArray = Precondition.parse(new NotCondition(new ArrayCondition()).toMap());
        DocNode array = new ArrayField("tags");
        DocNode text = new DocNode("name", FieldType.STRING);
        assertFalse(notArray.matches(array));
        assertTrue(notArray.matches(text));
        assertTrue(Precondition.parse(Map.of("type", "True")).matches(null));
    }

    @Test
    void unknownTypesReadAsNothing() {
        assertNull(Precondition.parse(Map.of("type", "IsObject")));
    }
}
