/*
 * Shell-script panel for the bookmark edit dialog. It shows the bookmark's formatted text in a
 * code editor. On buildResult it returns a new script bookmark built from the current text,
 * keeping the original id and parent id and setting its use time to now. Unlike the aggregation
 * panel, it does no parsing or validation of the script.
 */
package t3.utils.bookmarks.ui.editors;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import app.sharing.QueryType;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.GridDataBuilder;

public class ScriptBookmarkEditor implements QueryPanel {

    private CodeEditor scriptEditor;
    private final String initialText;
    private final UUID ownerId;
    private final UUID folderId;

    public ScriptBookmarkEditor(final Composite parent, final IntelliShellBookmarkType scriptBookmark) {
        // Formatted once here; this text is shown first and is also the fallback for a blank
        // editor.
        initialText = TextUtils.formatText(scriptBookmark.toString());
        ownerId = scriptBookmark.getId();
        folderId = scriptBookmark.getParentId();
        createEditorWidgets(parent);
    }

    private void createEditorWidgets(final Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(GridDataBuilder.createEmpty().align(SWT.BEGINNING, SWT.CENTER).span(2, 1).build());
        label.setText("Shell Script");
        // Uses the same code language and tab argument as the aggregation panel, and has no border
        // on macOS.
        scriptEditor = new CodeEditor(parent, Platform.isMac() ? 0 : SWT.BORDER, CodeLanguage.JAVA_JSON, 4);
        scriptEditor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        scriptEditor.setText(initialText);
    }

    private String currentText() {
        final String currentText = scriptEditor.getText();
        // Empty or whitespace-only text falls back to the original script, so clearing the editor
        // never saves an empty script.
        if (StringUtils.isBlank(currentText)) {
            return initialText;
        }
        return currentText;
    }

    @Override
    public AbstractHistoryItem buildResult() {
        final IntelliShellBookmarkType intelliShellBookmarkType = new IntelliShellBookmarkType(currentText(), Instant.now());
        // Carrying over the id and parent id lets EditQueryDialog treat the result as the same
        // item when it compares names and ids.
        intelliShellBookmarkType.setId(ownerId);
        intelliShellBookmarkType.setParentId(folderId);
        intelliShellBookmarkType.markUsedNow();
        return intelliShellBookmarkType;
    }

    @Override
    public QueryType getKind() {
        return QueryType.SCRIPT;
    }
}
