/*
 * Opens a CodeEditor in a throwaway SWT shell and checks its text, highlighting, modify listeners,
 * formatting and banners, then that a completion source set through setHintController keeps
 * content assist after setLanguage.
 */
package t3.utils.editor.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.banner.MessageId;
import t3.eldanex.mongodb.sql.completion.CompletionSource;
import t3.utils.code.CodeLanguage;

class CodeEditorTest {

    @Test
    void editorColoursKeywordsAndKeepsTextListenersAndBanners() {
        Shell shell = new Shell(Display.getDefault());
        try {
            CodeEditor editor = new CodeEditor(shell, SWT.BORDER, CodeLanguage.SQL, CodeEditor.SCROLL_BARS);
            AtomicInteger changes = new AtomicInteger();
            // Counts modify events so the quiet replace below can be told apart from setText.
            editor.addModifyListener(e -> changes.incrementAndGet());

            editor.setText("select a from t");
            assertEquals("select a from t", editor.getText());
            assertTrue(changes.get() > 0);
            // Offset 0 lies in select, a keyword, so its style range must carry SWT.BOLD.
            StyleRange keyword = editor.getTextWidget().getStyleRangeAtOffset(0);
            assertTrue(keyword != null && (keyword.fontStyle & SWT.BOLD) != 0, "SQL keywords are bold");

            // replaceText with false must leave this count unchanged.
            int before = changes.get();
            editor.replaceText("{a:1}", false);
            assertEquals(before, changes.get(), "a quiet replace tells no listener");

            editor.format();
            // format lays the object out over lines with a two-space indent and a space after the
            // colon.
            assertEquals("{\n  a: 1\n}", editor.getText());

            editor.showBanner(MessageId.TYPESCRIPTENGINE_WARMING_UP, "warming up");
            // A shown banner is a Label placed as the editor's first child; hiding it by the same
            // MessageId removes it.
            assertTrue(editor.getChildren()[0] instanceof Label);
            editor.hideBanner(MessageId.TYPESCRIPTENGINE_WARMING_UP);
            assertFalse(editor.getChildren()[0] instanceof Label);
            // The editor is still unlocked after the banner has been shown and hidden.
            assertFalse(editor.isLocked());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void completionSetByHintControllerStaysAfterALanguageChange() {
        Shell shell = new Shell(Display.getDefault());
        try {
            CodeEditor editor = new CodeEditor(shell, SWT.BORDER, CodeLanguage.SQL, CodeEditor.SCROLL_BARS);
            editor.setHintController(new CompletionSource(null, false));
            // Setting the language again, even to the same SQL, must not drop the completion
            // source.
            editor.setLanguage(CodeLanguage.SQL);
            assertTrue(editor.getViewer().canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS));
        } finally {
            shell.dispose();
        }
    }
}
