/*
 * Checks that isOk accepts ok as the integer 1 or the double 1.0. It rejects ok 0.0 with an error
 * message, a reply with no ok field, and null.
 */
package t3.utils.mongo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/**
 * Command replies count as successful only with ok: 1.
 */
class ResponseCheckerTest {

    @Test
    void onlyOkOneIsSuccess() {
        assertTrue(ResponseChecker.isOk(new Document("ok", 1)));
        assertTrue(ResponseChecker.isOk(new Document("ok", 1.0)));
        assertFalse(ResponseChecker.isOk(new Document("ok", 0.0).append("errmsg", "not authorized")));
        assertFalse(ResponseChecker.isOk(new Document()));
        assertFalse(ResponseChecker.isOk(null));
    }
}
