/*
 * Aggregation-query panel for the bookmark edit dialog. It shows the bookmark's formatted text in
 * a code editor. On buildResult it first parses the current text as a pipeline, letting any parse
 * error propagate, then returns a new bookmark that carries the original id and parent id with its
 * use time set to now.
 */
package t3.utils.bookmarks.ui.editors;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AggregationBookmarkType;
import t3.eldanex.gui.aggregation.AggregationScript;
import t3.eldanex.gui.history.AbstractHistoryItem;
import app.sharing.QueryType;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.GridDataBuilder;

public class AggregationBookmarkEditor implements QueryPanel {

    private CodeEditor queryEditor;
    private final String initialText;
    private final UUID ownerId;
    private final UUID folderId;

    public AggregationBookmarkEditor(final Composite parent, final AggregationBookmarkType queryBookmark) {
        // The editor's starting text, and also the fallback used when the editor is left blank.
        initialText = TextUtils.formatText(queryBookmark.toString());
        ownerId = queryBookmark.getId();
        folderId = queryBookmark.getParentId();
        createEditorWidgets(parent);
    }

    private void createEditorWidgets(final Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        // Spans both columns of the parent's two-column grid, which EditQueryDialog sets up.
        label.setLayoutData(GridDataBuilder.createEmpty().align(SWT.BEGINNING, SWT.CENTER).span(2, 1).grab(false, false).build());
        label.setText("Aggregation Query");
        // No border style on macOS; other platforms get SWT.BORDER.
        queryEditor = new CodeEditor(parent, Platform.isMac() ? 0 : SWT.BORDER, CodeLanguage.JAVA_JSON, 4);
        queryEditor.setLayoutData(GridDataBuilder.createEmpty().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).build());
        queryEditor.setText(initialText);
    }

    private String currentText() {
        final String currentText = queryEditor.getText();
        // Blank means empty or whitespace only, so clearing the editor keeps the original query
        // rather than saving an empty one.
        if (StringUtils.isBlank(currentText)) {
            Logger.debug("Aggregation text is empty, using initial value to bookmark");
            return initialText;
        }
        return currentText;
    }

    @Override
    public AbstractHistoryItem buildResult() throws Exception {
        final String aggregationText = currentText();
        // Validation runs before the result is built; the exception reaches
        // EditQueryDialog.okPressed, which shows it under "Invalid Query Input".
        validateQuery(aggregationText);
        final AggregationBookmarkType aggregationBookmarkType = new AggregationBookmarkType(aggregationText, Instant.now());
        // Keeping the id and parent id lets EditQueryDialog compare the result with the edited
        // item and tell it apart from other items of the same name.
        aggregationBookmarkType.setId(ownerId);
        aggregationBookmarkType.setParentId(folderId);
        aggregationBookmarkType.markUsedNow();
        return aggregationBookmarkType;
    }

    private void validateQuery(final String aggregationText) throws Exception {
        new AggregationScript(aggregationText).parsePipeline();
    }

    @Override
    public QueryType getKind() {
        return QueryType.AGGREGATION;
    }
}
