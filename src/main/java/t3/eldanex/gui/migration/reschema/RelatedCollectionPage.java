/*
 * Wizard page with a one-column table for choosing the collection to relate to, or none. The table
 * lists a placeholder first, then every reference from the model. Choosing the placeholder stores
 * null as the related reference, any other row stores that reference, and each change refreshes
 * the container's buttons. The placeholder is selected at creation, so the page starts complete.
 */
package t3.eldanex.gui.migration.reschema;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

import t3.eldanex.gui.reschema.CollectionRef;
import app.utils.AppInfo;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class RelatedCollectionPage extends AbstractWizardPage {

    private AddCollectionModel model;
    private TableViewer tableViewer;

    public RelatedCollectionPage(AddCollectionModel model) {
        super("title");
        setTitle("Select related collection");
        setDescription(AppInfo.getName() +
                " will create a foreign key to link the source and the related collection");
        this.model = model;
    }

    @Override
    protected void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().margins(0,0).build());
        parent.setLayout(GridLayoutBuilder.create().margins(0,0).build());

        // create page header
        createHeader(parent, getTitle(), getDescription());

        // create content container
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutBuilder.create().extendedMargins(15,15,0,6).spacing(-1,15).build());
        c.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true,true).build());

        createRelatedTable(c);
    }

    private void createRelatedTable(Composite parent) {
        Composite tableGroup = new Composite(parent, SWT.NONE);
        // Two columns: the label on the left and the table container on the right.
        tableGroup.setLayout(
                GridLayoutBuilder.create().margins(0,0).numColumns(2).extendedMargins(0,0,0,0).build());
        tableGroup.setLayoutData(GridDataBuilder.fillDefaults().grab(true,true).align(GridData.FILL, GridData.FILL).build());

        Label label = new Label(tableGroup, SWT.NONE);
        label.setText("Related collection:");
        // Top alignment keeps the label beside the first row as the table grows.
        label.setLayoutData(GridDataBuilder.create().align(GridData.FILL, SWT.TOP).build());

        Composite tableContainer = new Composite(tableGroup, SWT.NONE);
        Table table = (Table) WidgetFactory2.TABLE.create(tableContainer);
        table.setHeaderVisible(false);
        tableViewer = new TableViewer(table);

        TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.LEFT);
        tableViewer.setContentProvider(new ArrayContentProvider());
        column.setLabelProvider(new ReferenceLabelProvider(this));

        TableColumnLayout layout = new TableColumnLayout();
        // With a single column of weight 1 and a 40-pixel minimum, the column takes the
        // container's full width.
        layout.setColumnData(column.getColumn(), new ColumnWeightData(1, 40));
        tableContainer.setLayout(layout);
        tableContainer.setLayoutData(GridDataBuilder.create().grab(true,true).align(GridData.FILL, GridData.FILL).build());

        var relations = model.getCollections();
        // empty entry standing for "no related collection"
        var fake = new CollectionRef(null, null, null);
        List items = new ArrayList<>();
        items.add(fake);
        items.addAll(relations);
        tableViewer.setInput(items);
        // Only the first selected element is read. The placeholder is recognised by identity, not
        // equality.
        tableViewer.addSelectionChangedListener(e -> {
            var selected = (CollectionRef) tableViewer.getStructuredSelection().getFirstElement();
            if (selected == fake)
                model.setRelatedReference(null);
            else
                model.setRelatedReference(selected);

            getWizard().getContainer().updateButtons();
        });
        // Setting the selection fires the listener, so the model starts with a null related
        // reference.
        tableViewer.setSelection(new StructuredSelection(fake));
    }

    @Override
    public boolean isPageComplete() {
        // Only emptiness is checked, so choosing "None" counts as complete.
        return !tableViewer.getStructuredSelection().isEmpty();
    }
}
