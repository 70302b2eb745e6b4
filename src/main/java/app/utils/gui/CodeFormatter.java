package app.utils.gui;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import t3.utils.editor.code.CodeEditor;

/**
 * Puts formatted code into an editor with as small a change as it takes: only the part between
 * the text both versions start and end with is replaced, so the undo history and the view keep
 * the rest. Redraw is turned off for the change; the caller turns it on again.
 */
public class CodeFormatter {

    /**
     * @return whether the editor now shows the formatted text; false when there is none
     */
    public boolean format(CodeEditor editor, String formatted) throws BadLocationException {
        editor.setRedraw(false);
        if (formatted == null) {
            return false;
        }
        final IDocument document = editor.getViewer().getDocument();
        final String current = document.get();

        int prefix = 0;
        final int max = Math.min(current.length(), formatted.length());
        while (prefix < max && current.charAt(prefix) == formatted.charAt(prefix)) {
            prefix++;
        }
        int suffix = 0;
        while (suffix < max - prefix
                && current.charAt(current.length() - 1 - suffix) == formatted.charAt(formatted.length() - 1 - suffix)) {
            suffix++;
        }
        if (prefix + suffix < current.length() || prefix + suffix < formatted.length()) {
            document.replace(prefix, current.length() - prefix - suffix,
                    formatted.substring(prefix, formatted.length() - suffix));
        }
        return true;
    }
}
