package t3.eldanex.gui.migration;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.document.RootNode;
import app.utils.sqlexport.PlannedStatement;
import app.utils.sqlexport.SqlExportPlanner;
import app.utils.sqlexport.mongomappings.CollectionMapping;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.sqlexport.sql.LoadResult;
import t3.utils.sqlexport.sql.SqlColumn;
import t3.utils.sqlexport.sql.SqlTable;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Shows the SQL statements the migration of a collection runs: CREATE TABLE and ALTER TABLE for
 * its tables and, with the preview on, the INSERT statements of the preview documents. The script
 * is rebuilt on refresh after its input changed, or when forced.
 */
class SqlScriptPane extends Composite {

    private final StyledText script;
    private final Map<SqlTable, Integer> tableOffsets = new HashMap<>();
    private final Map<SqlColumn, Integer> columnOffsets = new HashMap<>();
    private boolean showPreview;
    private Map options;
    private List<RootNode> documents = Collections.emptyList();
    private CollectionMapping mapping;
    private boolean stale = true;

    SqlScriptPane(Composite parent, int style) {
        super(parent, style);
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        script = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        script.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    }

    /**
     * @param showPreview whether the INSERT statements of the preview documents are shown
     * @param options the options the preview documents are mapped with
     */
    void setOptions(boolean showPreview, Map options) {
        this.showPreview = showPreview;
        this.options = options;
        stale = true;
    }

    /**
     * Shows or hides the INSERT statements of the preview documents, as the documents toggle does.
     */
    void setShowDocuments(boolean showDocuments) {
        this.showPreview = showDocuments;
        refresh(true);
    }

    void setDocuments(List documents) {
        this.documents = documents;
        stale = true;
    }

    void setMapping(CollectionMapping mapping) {
        this.mapping = mapping;
        stale = true;
    }

    void refresh(boolean force) {
        if (!force && !stale) {
            return;
        }
        tableOffsets.clear();
        columnOffsets.clear();
        StringBuilder text = new StringBuilder();
        if (mapping != null) {
            try {
                SqlExportPlanner planner = new SqlExportPlanner(mapping.getScriptSource());
                for (PlannedStatement statement : (List<PlannedStatement>) planner.buildCreateTables()) {
                    int offset = text.length();
                    tableOffsets.put(statement.getSqlTarget(), offset);
                    for (Map.Entry<SqlColumn, Integer> column : ((Map<SqlColumn, Integer>) statement.getColumnPositions()).entrySet()) {
                        columnOffsets.put(column.getKey(), offset + column.getValue());
                    }
                    text.append(statement.getStatement().toSqlString()).append('\n');
                }
                for (PlannedStatement statement : (List<PlannedStatement>) planner.buildAlterTables()) {
                    text.append(statement.getStatement().toSqlString()).append('\n');
                }
                if (showPreview) {
                    SqlRecordSession session = new SqlRecordSession("Statement Preview", options);
                    LoadResult rows = LoadResult.empty();
                    try {
                        mapping.startSession(session);
                        for (RootNode document : documents) {
                            rows = rows.append(mapping.process(session, document));
                        }
                    } finally {
                        session.close();
                    }
                    for (PlannedStatement statement : (List<PlannedStatement>) planner.buildInserts(rows)) {
                        text.append(statement.getStatement().toSqlString());
                    }
                }
            } catch (Exception e) {
                Logger.warn(e, "Unable to build the SQL statement preview");
                text.append("-- The statements could not be built: ").append(e.getMessage());
            }
        }
        script.setText(text.toString());
        stale = false;
    }

    /**
     * Scrolls to the CREATE TABLE statement of the table and, if given, selects the column there.
     */
    void showTable(SqlTable table, SqlColumn column) {
        Integer offset = column == null ? null : columnOffsets.get(column);
        if (offset != null) {
            script.setSelection(offset, offset + column.getName().length() + 2);
            script.showSelection();
        } else if (tableOffsets.containsKey(table)) {
            script.setTopIndex(script.getLineAtOffset(tableOffsets.get(table)));
        }
    }
}
