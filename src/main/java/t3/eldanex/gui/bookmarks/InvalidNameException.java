package t3.eldanex.gui.bookmarks;

/**
 * A name given to a saved query or folder can't be used (it is too long).
 */
public class InvalidNameException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidNameException(String message) {
        super(message);
    }
}
