/*
 * Abstracts the text-editing operations callers need: reading, replacing and selecting ranges,
 * caret and line queries.
 */
package app.utils.gui;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

public interface TextEditorAccess {

    String getTextRange(int start, int length);

    String getText();

    void replaceRange(int start, int length, String kndJson);

    Point getSelectionPoint();

    void setSelection(int start, int length);

    int getCaretOffset();

    int getSelectionStart();

    int getSelectionEnd();

    int getLineCount();

    int getLineOfOffset(int pos);

    /**
     * Wraps a StyledText in StyledTextAccess, which implements these operations.
     */
    static TextEditorAccess create(StyledText styledText) {
        return new StyledTextAccess(styledText);
    }
}
