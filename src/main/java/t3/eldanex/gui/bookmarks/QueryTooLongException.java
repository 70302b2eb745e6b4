package t3.eldanex.gui.bookmarks;

/**
 * A saved query's name is longer than a name may be.
 */
class QueryTooLongException extends Exception {

    private static final long serialVersionUID = 1L;

    QueryTooLongException(String message) {
        super(message);
    }
}
