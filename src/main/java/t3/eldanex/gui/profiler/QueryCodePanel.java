package t3.eldanex.gui.profiler;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.TabKind;
import t3.utils.query.CursorQuery;

/**
 * The query code panel of the query profiler: shows the code of the selected group-by row's query
 * in the chosen language, read only, with buttons that open the query in IntelliShell, the
 * aggregation editor or a collection tab.
 */
class QueryCodePanel extends QueryCodeWidget {

    QueryCodePanel(Composite parent, int style, TabKind tabKind) {
        super(parent, style, tabKind);
    }

    void setEditorLayoutData(GridData layoutData) {
        setEditorLayout(layoutData);
    }

    /** Adds the IntelliShell button beside the copy button of the language bar. */
    void initToolbar() {
        addIntelliShellButton();
    }

    /** The code is generated from the profiled query, so it is not edited here. */
    void initEditor() {
        editor.setEditable(false);
    }

    /** Adds the buttons that send the query to the aggregation editor or a collection tab. */
    void initActions() {
        addAggregationButton();
        addCollectionButton();
    }

    /** Shows the code of the query; null shows an empty query. */
    void showQuery(CursorQuery query) {
        setSourceModel(query);
    }

    void updateCode() {
        refreshCode();
    }

    /** Enables the buttons that fit the shown query and the chosen language. */
    void updateActions() {
        updateIntelliShellState();
        updateAggregationState();
        updateCollectionState();
    }
}
