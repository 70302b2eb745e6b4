/*
 * Shows an aggregation editor for one database, collection, pipeline and options set, with the
 * editor's toolbar and results area hidden. The constructor only stores these inputs.
 * createDialogArea builds the editor panel and loads the inputs into it as a query named "Export".
 * The save button applies the editor's changes and closes the dialog only when that succeeds;
 * getResult then returns the edited query.
 */
package t3.utils.export.columns;

import com.mongodb.AggregationOptions;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.aggregation.AggregationHost;
import app.utils.connman.OpenConnection;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.query.AggregateQuery;
import t3.utils.widgets.GridDataBuilder;

public class AggregationDialog extends BaseDialog {
    private OpenConnection connection;
    private String cDatabase, cCollection;
    private List cPipeline;
    private AggregationOptions cOptions;

    /**
     * Assigned only in createDialogArea, so okPressed and getResult need the dialog area to have
     * been created first.
     */
    private AggregationHost editorPanel;

    public AggregationDialog(Shell parent, OpenConnection connection, String cDatabase, String cCollection, List cPipeline, AggregationOptions cOptions) {
        super(parent);
        setDialogTitle("Aggregation editor");
        this.connection = connection;
        this.cDatabase = cDatabase;
        this.cCollection = cCollection;
        this.cPipeline = cPipeline;
        this.cOptions = cOptions;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);

        // The panel is sized to at least 1050 by 640 so the pipeline editor stays usable when the
        // dialog opens.
        editorPanel = new AggregationHost(null, container, SWT.NONE, false, connection, cDatabase, cCollection, false);
        editorPanel.setToolbarVisible(false);
        editorPanel.setResultsVisible(false);
        editorPanel.setLayoutData(GridDataBuilder.builder().grab(true,true).align(SWT.FILL, SWT.FILL).hint(1050, 640).minSize(1050, 640).build());
        editorPanel.loadQuery("Export", AggregateQuery.create(cDatabase, cCollection, cPipeline, cOptions));
        editorPanel.refreshView();

        return parent;
    }

    @Override
    protected void okPressed() {
        // When applyChanges reports failure the dialog stays open, which leaves the user's edits
        // in place to correct.
        if(editorPanel.applyChanges()) {
            close();
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        createButton(parent, IDialogConstants.OK_ID, "Save changes", true);
    }

    public AggregateQuery getResult() {
        // Falls back to the query loaded at creation, so a dialog closed without edits still
        // yields the original pipeline and options.
        return null != editorPanel.getModifiedQuery() ? editorPanel.getModifiedQuery() : editorPanel.getQuery();
    }
}
