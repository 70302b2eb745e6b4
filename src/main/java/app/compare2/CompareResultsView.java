/*
 * Shows the outcome of one comparison as a title, a wrapped status line and a two-column table of
 * result rows, and saves and restores it as flat text entries. The protected constructor only
 * builds the widgets, and showResults fills the table. The second constructor rebuilds a view from
 * a saved SyncResultsTab by reading numbered key/value entries. saveState writes the same entries
 * from the results field, so rows appear in saved state only after showResults has been called.
 */
package app.compare2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;

import t3.compare.compare2.model.ResultNode;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The results of one comparison of a data compare and sync run: its title (the two collections),
 * its status and one row per result (what was counted, how many documents). Its state is a
 * {@link SyncResultsTab} with these texts, from which a results tab is shown again.
 */
public class CompareResultsView extends Composite implements Stateful {

    protected final Label titleLabel;
    protected final Label statusLabel;
    final TableViewer viewer;
    /**
     * Starts empty, so saving before any showResults call stores only the title and the status.
     */
    private List<ResultNode> results = new ArrayList<>();

    protected CompareResultsView(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().columns(1).margins(10, 10).build());
        titleLabel = new Label(this, SWT.NONE);
        statusLabel = new Label(this, SWT.WRAP);
        statusLabel.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLayoutData(GridDataBuilder.create().fill(true, true).build());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        TableViewerColumn keyColumn = new TableViewerColumn(viewer, SWT.LEFT);
        keyColumn.getColumn().setText("Result");
        keyColumn.setLabelProvider(new KeyLabelProvider(this));
        TableViewerColumn valueColumn = new TableViewerColumn(viewer, SWT.RIGHT);
        valueColumn.getColumn().setText("Documents");
        valueColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new NodeLabelProvider(this)));
    }

    /**
     * Shows the results saved in the state again.
     */
    CompareResultsView(SyncResultsTab state, TabContext context) {
        // The context must hold the parent composite under "parent"; the new view is built inside
        // it.
        this((Composite) context.get("parent"));
        titleLabel.setText(state.get("title"));
        statusLabel.setText(state.get("status"));
        List<ResultNode> saved = new ArrayList<>();
        // Reading stops at the first index with no key. For example, entries key0 and key1 with no
        // key2 give two rows, and a row after a gap is never read.
        for (int i = 0; state.get("key" + i) != null; i++) {
            saved.add(new ResultNode(state.get("key" + i), state.get("value" + i)));
        }
        showResults(saved);
    }

    /**
     * Shows the rows in the results table, in order.
     */
    protected void showResults(List<ResultNode> results) {
        this.results = results;
        viewer.setInput(results);
        // Columns are packed after the input is set, so their widths fit the new texts.
        for (TableColumn column : viewer.getTable().getColumns()) {
            column.pack();
        }
        // Lays out all descendants again, so the status line and the table take their new sizes.
        layout(true, true);
    }

    @Override
    public StatefulFactory saveState() {
        SyncResultsTab state = new SyncResultsTab();
        state.put("title", titleLabel.getText());
        state.put("status", statusLabel.getText());
        // Numbering from 0 with no gaps matches what the restoring constructor expects.
        for (int i = 0; i < results.size(); i++) {
            state.put("key" + i, results.get(i).getKey());
            state.put("value" + i, results.get(i).getValue());
        }
        return state;
    }
}
