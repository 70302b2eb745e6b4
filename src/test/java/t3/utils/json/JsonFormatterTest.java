package t3.utils.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/**
 * The one-line query fields show a query part as compact JSON, and an unset part as an empty
 * document.
 */
class JsonFormatterTest {

    @Test
    void unsetPartIsShownAsEmptyDocument() {
        assertEquals("{}", JsonFormatter.format(JsonFormatter.normalize(null)));
    }

    @Test
    void partIsShownOnOneLine() {
        String text = JsonFormatter.format(JsonFormatter.normalize(new Document("name", 1).append("age", -1)));

        assertEquals(-1, text.indexOf('\n'));
        assertEquals(new Document("name", 1).append("age", -1), Document.parse(text));
    }

    @Test
    void queryTextCarriesTheFlagsOfTheQuery() {
        assertEquals("{\"a\": 1}", JsonFormatter.format("{\"a\": 1}", Set.of()));
        assertEquals("{\"a\": 1}, tailable", JsonFormatter.format("{\"a\": 1}", Set.of("tailable")));
    }
}
