package app.utils;

/**
 * A collation document that can't be turned into a collation, such as one with an unknown
 * strength or case-first value.
 */
public class CollationParseException extends RuntimeException {

    public CollationParseException(String message) {
        super(message);
    }
}
