/*
 * Saves an editor font to the preferences, builds the main window with AppWindowFactory, opens a
 * SQL editor and reads the font of the first CodeEditor in the active tab. The finally block
 * revokes the edition and disposes the window. It then saves the font back to null name, normal
 * style and height 10, and resets FontFactory, so later tests don't see this font.
 */
package t3.utils.gui.collectionview.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.LicensedEdition;
import app.utils.gui.FontFactory;
import t3.utils.editor.code.CodeEditor;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.TabContext;

/**
 * The editor font saved in the preferences of an earlier run is the font of the code editors of
 * the main window built at the next start.
 */
class EditorFontJobTest {

    @Test
    void theSavedEditorFontIsUsedAtStart() {
        Display display = Display.getDefault();
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setEditorFontName("Serif");
        preferences.setEditorFontStyle(SWT.BOLD);
        preferences.setEditorFontHeight(17);
        // The font is saved before the window is created, so the window can only get it from the
        // stored preferences.
        preferences.save();
        preferences.getStore().putInt("feature_tour_sql_tab", 1);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            PromptCloser.closeWhile(display, () -> window.openSqlEditor("globalToolbar"));
            // The selected tab's control tree is searched for its first CodeEditor; orElseThrow
            // fails the test if there is none.
            CodeEditor editor = codeEditors(window.getTabManager().getActiveFolder().getSelection().getControl()).findFirst().orElseThrow();

            FontData font = editor.getViewer().getTextWidget().getFont().getFontData()[0];
            assertEquals(List.of("Serif", 17, SWT.BOLD), List.of(font.getName(), font.getHeight(), font.getStyle()));
        } finally {
            LicensedEdition.revoke();
            window.getShell().dispose();
            preferences.setEditorFontName(null);
            preferences.setEditorFontStyle(SWT.NORMAL);
            preferences.setEditorFontHeight(10);
            preferences.save();
            FontFactory.resetFonts();
        }
    }

    /**
     * Depth-first walk: a CodeEditor is returned without looking inside it, any other Composite is
     * searched through its children, and other controls give nothing.
     */
    private static Stream<CodeEditor> codeEditors(Control control) {
        return control instanceof CodeEditor ? Stream.of((CodeEditor) control)
                : control instanceof Composite ? Arrays.stream(((Composite) control).getChildren()).flatMap(EditorFontJobTest::codeEditors) : Stream.empty();
    }
}
