/*
 * Adapts a StyledText to the TextEditorAccess interface by forwarding each call to the widget.
 * Where the interface speaks in start-and-length ranges and the widget in start and end offsets,
 * it converts between them.
 */
package app.utils.gui;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * TextEditorAccess backed by a StyledText.
 */
class StyledTextAccess implements TextEditorAccess {
    private final StyledText styledText;

    StyledTextAccess(StyledText styledText) {
        this.styledText = styledText;
    }

    @Override
    public String getTextRange(int start, int length) {
        return styledText.getTextRange(start, length);
    }

    @Override
    public String getText() {
        return styledText.getText();
    }

    @Override
    public void replaceRange(int start, int length, String text) {
        styledText.replaceTextRange(start, length, text);
    }

    @Override
    public Point getSelectionPoint() {
        return styledText.getSelection();
    }

    @Override
    public void setSelection(int start, int length) {
        // The widget takes an end offset, so the length is added to the start: start 4 and length
        // 3 select offsets 4 to 7.
        styledText.setSelection(start, start + length);
    }

    @Override
    public int getCaretOffset() {
        return styledText.getCaretOffset();
    }

    @Override
    public int getSelectionStart() {
        // The widget's selection point holds the start offset in x and the end offset in y.
        return styledText.getSelection().x;
    }

    @Override
    public int getSelectionEnd() {
        return styledText.getSelection().y;
    }

    @Override
    public int getLineCount() {
        return styledText.getLineCount();
    }

    @Override
    public int getLineOfOffset(int pos) {
        return styledText.getLineAtOffset(pos);
    }
}
