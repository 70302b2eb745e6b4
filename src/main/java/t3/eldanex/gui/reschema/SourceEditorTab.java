/*
 * Builds a tab in the given folder, titled with the collection's styled path, whose control is a
 * JSON code editor. The tab has no close button. Callers then replace its text, select it or
 * dispose it.
 */
package t3.eldanex.gui.reschema;

import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.StyledTabItem;

/**
 * Manages a tab holding a source editor.
 */
public class SourceEditorTab
{
    private ControlTabFolder folder;
    private StyledTabItem item;
    private CodeEditor editor;

    public SourceEditorTab(ControlTabFolder folder, CollectionRef collectionRef)
    {
        this.folder = folder;
        initTab(folder, collectionRef);
    }

    private void initTab(ControlTabFolder folder, CollectionRef collectionRef)
    {
        item = new StyledTabItem(folder, 0, 0);
        item.setStyledText(collectionRef.getStyledDisplayPath());

        editor = new CodeEditor(folder, 0, CodeLanguage.JAVA_JSON, 1025);
        editor.setLayoutData(GridDataBuilder.builder().margins(4, 4).span(2, 1).grab(true, true).build());
        item.setControl(editor);
        item.setShowClose(false);
    }

    public void replaceText(String text)
    {
        // The caret offset is saved before setText and restored after it, so replacing the text
        // keeps the cursor where it was.
        int caretPosition = editor.getCaretPosition();
        editor.setText(text);
        editor.setCaretPosition(caretPosition);
    }

    public void dispose()
    {
        // Returning early for an already disposed tab lets dispose be called more than once.
        if (SwtUtils.isTabDisposed(item)) {
            return;
        }

        item.dispose();
    }

    public void select()
    {
        folder.setSelection(folder.indexOf(item));
    }

    public boolean isDisposed()
    {
        return item.isDisposed();
    }
}
