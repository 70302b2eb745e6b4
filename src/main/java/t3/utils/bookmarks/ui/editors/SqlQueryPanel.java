/*
 * Edit form for a SQL query bookmark, made of one SQL code editor spanning two columns and filled
 * with the bookmark's normalized text. buildResult wraps the editor text in a new QueryBookmark
 * stamped with the current time and carrying the original id and parent id. Unlike the Mongo
 * panel, it runs no validation.
 */
package t3.utils.bookmarks.ui.editors;

import java.time.Instant;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.GridDataBuilder;
import app.utils.TextUtils;
import app.utils.Platform;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.sql.QueryBookmark;
import app.sharing.QueryType;

public class SqlQueryPanel implements QueryPanel {

    private CodeEditor sqlEditor;
    private final String defaultSql;
    private final UUID panelUuid;
    private final UUID panelParentUuid;

    public SqlQueryPanel (final Composite parent, final QueryBookmark queryBookmark) {
        // save the initial state
        this.defaultSql = TextUtils.normalize(queryBookmark.toString());
        panelUuid = queryBookmark.getId();
        panelParentUuid = queryBookmark.getParentId();

        addSqlControls(parent);

    }

    private void addSqlControls(Composite parent) {
        Label sqlLabel = new Label(parent, SWT.NONE);
        sqlLabel.setLayoutData(GridDataBuilder.labelDefaults()
            .align(SWT.LEFT, SWT.CENTER)
            .span(2, 1)
            .grab(false, false)
            .create());
        sqlLabel.setText("SQL Query");

        int modifier = Platform.isMac() ? 0 : SWT.BORDER;

        sqlEditor = new CodeEditor(parent, modifier, CodeLanguage.SQL, 4);
        sqlEditor.setLayoutData(GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.FILL)
            .span(2, 1)
            .grab(true, true)
            .create());
        sqlEditor.setText(defaultSql);
    }


    /**
     * An empty or whitespace-only editor falls back to the original SQL, so a cleared editor never
     * yields an empty query.
     */
    private String getSqlText () {
        String text = sqlEditor.getText();

        if (StringUtils.isBlank(text)) {
            // if the user has deleted the query, fall back to the initial one
            text = defaultSql;
        }

        return text;
    }

    @Override
    public AbstractHistoryItem buildResult() {
        QueryBookmark bookmark = new QueryBookmark(getSqlText(), Instant.now());
        bookmark.setId(panelUuid);
        bookmark.setParentId(panelParentUuid);
        bookmark.markUsedNow();
        return bookmark;
    }

    @Override
    public QueryType getKind () {
        return QueryType.SQL_QUERY;
    }
}
