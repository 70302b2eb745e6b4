package app.comparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A comparison field is stored as a map and read back with the way it is matched.
 */
class FieldMatcherTest {

    @Test
    void storedFieldIsReadBackWithItsMatchType() {
        FieldMatcher field = new FieldMatcher("address.city", MatchType.ANY_OCCURRENCE);

        Map map = field.toMap();

        assertEquals("ANY_OCCURRENCE", map.get("matchType"));
        assertEquals(field, FieldMatcher.fromMap(map));
    }

    @Test
    void fieldOfAnUnknownVersionIsNotRead() {
        Map map = new FieldMatcher("_id", MatchType.N_A).toMap();
        map.put("VERSION", 2);

        assertNull(FieldMatcher.fromMap(map));
    }
}
