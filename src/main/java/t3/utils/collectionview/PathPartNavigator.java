package t3.utils.collectionview;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * Moves and selects by the parts of field paths in a query box, where a part is a run of letters,
 * digits and the characters _ $ and . (so "address.city" and "$gt" count as one part): the part
 * at the caret, to the part before, to the part after.
 */
class PathPartNavigator {

    final StyledText target;

    PathPartNavigator(StyledText target) {
        this.target = target;
    }

    private static boolean isPathChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
    }

    /** Start of the part before the offset (skipping what is between). */
    private int previousStart(int offset) {
        String text = target.getText();
        int i = offset;
        while (i > 0 && !isPathChar(text.charAt(i - 1))) {
            i--;
        }
        while (i > 0 && isPathChar(text.charAt(i - 1))) {
            i--;
        }
        return i;
    }

    /** End of the part after the offset (skipping what is between). */
    private int nextEnd(int offset) {
        String text = target.getText();
        int i = offset;
        while (i < text.length() && !isPathChar(text.charAt(i))) {
            i++;
        }
        while (i < text.length() && isPathChar(text.charAt(i))) {
            i++;
        }
        return i;
    }

    /** Selects the part at the caret (a double-click). */
    void selectPartAtCaret() {
        String text = target.getText();
        int caret = target.getCaretOffset();
        int start = caret;
        int end = caret;
        while (start > 0 && isPathChar(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && isPathChar(text.charAt(end))) {
            end++;
        }
        target.setSelection(start, end);
    }

    /** Extends the selection to the end of the next part. */
    void selectToNextPart() {
        Point selection = target.getSelection();
        int anchor = target.getCaretOffset() == selection.x ? selection.y : selection.x;
        target.setSelection(anchor, nextEnd(target.getCaretOffset()));
    }

    /** Extends the selection to the start of the part before. */
    void selectToPreviousPart() {
        Point selection = target.getSelection();
        int anchor = target.getCaretOffset() == selection.x ? selection.y : selection.x;
        target.setSelection(anchor, previousStart(target.getCaretOffset()));
    }

    /** Moves the caret to the start of the part before. */
    void moveToPreviousPart() {
        target.setCaretOffset(previousStart(target.getCaretOffset()));
    }

    /** Moves the caret to the end of the next part. */
    void moveToNextPart() {
        target.setCaretOffset(nextEnd(target.getCaretOffset()));
    }
}
