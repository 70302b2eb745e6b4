/*
 * Wizard page that shows an ExportTreeViewer over the model's connection and turns the tree
 * selection into export sources in model.selectedSources. With a format, only a single selected
 * node is taken, and it is kept only if its kind suits that format. Without a format, every
 * selected node that maps to a source is taken. Each change refreshes the wizard buttons, and the
 * page counts as complete only while it is current and holds at least one source.
 */
package t3.utils.export.wizard.page;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ExportTreeViewer;
import t3.utils.export.wizard.ExportState;
import t3.utils.export.ExportFormat;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.ConnectionExportSource;
import t3.utils.export.items.DatabaseItem;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ExportNodeFactory;
import t3.utils.export.items.ExportValidator;
import t3.utils.export.items.ServerItem;
import t3.utils.export.items.ViewItem;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Page for selecting the connection tree items to export.
 * When a format is given, only a single item that suits that format is accepted.
 */

public class ConnectionTreeSelectionPage extends AbstractWizardPage {

    private ExportState model;
    /**
     * Null means no format filter, which lets a multi-node selection be mapped.
     */
    private ExportFormat format =null;
    private ExportTreeViewer treeViewer;

    public ConnectionTreeSelectionPage(ExportState model, ExportFormat newFormatIf) {
        super("conn_tree_selection_page");
        setTitle("Choose connection tree items to export");
        setDescription("Select any items from the connection tree that you would like to export");
        this.model = model;
        this.format = newFormatIf;

    }


    public ConnectionTreeSelectionPage(ExportState model) {
        this(model,null);
    }


    @Override
    public void createPageContent(Composite parent) {
        getShell().setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        parent.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        createHeader(parent, getTitle(), getDescription());

        Composite buttonPanel = new Composite(parent, SWT.NONE);
        buttonPanel.setLayout(GridLayoutBuilder.create().extendedMargins(15, 15, 0, 6).spacing(-1, 10).build());
        buttonPanel.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).hint(-1, 400).build());

        // The viewer is built over model.connection and reports every selection change to
        // onSelectionChanged.
        treeViewer = new ExportTreeViewer(
                buttonPanel,
                true, 6, this::onSelectionChanged, model.connection
        );


    }


    @Override
    public boolean isPageComplete() {
        // Requiring the current page stops a leftover selection from marking this page complete
        // while another page is showing.
        return !model.selectedSources.isEmpty() && isCurrentPage();
    }


    @Override
    public void refresh() {
        treeViewer.refreshTree();
    }

    @Override
    public void dispose() {
        super.dispose();
        treeViewer.dispose();
    }

    private void onSelectionChanged(IStructuredSelection selection){
        // The list is cleared first, so a rejected or multiple selection in format mode leaves it
        // empty and the page incomplete.
        model.selectedSources.clear();
        if(format!=null){
            if(selection.size()==1){
                Object selected = selection.iterator().next();
                ConnectionExportSource source = ExportNodeFactory.toExportSource(selected);
                if(source!=null) {
                    // Example: with format CSV, selecting a database maps to a DatabaseItem, which
                    // is neither CollectionItem nor ViewItem, so nothing is added. JSON accepts
                    // any mapped source, MONGODUMP accepts only valid server, database or
                    // collection items, and other formats add nothing.
                    switch (format){
                        case CSV,EXCEL,SQL,COLLECTION -> {
                            if((source instanceof CollectionItem) || (source instanceof ViewItem)){
                                model.selectedSources.add(source);
                            }
                        }
                        case  MONGODUMP -> {
                            if(isExportableItem(source)) {
                                model.selectedSources.add(source);
                            }
                        }
                        case JSON -> {
                            model.selectedSources.add(source);
                        }

                        default -> {
                        }
                    }
                    // The source connection is recorded for any node that maps to a source, even
                    // one the format rejected; the cast expects the selected node to be a
                    // ConnectionTreeNode.
                    model.sourceConnection = ((ConnectionTreeNode) selected).getConnection();
                }
            }
        } else {
            List selected = selection.toList();
            for(Object node :selected){
                // Nodes that are not ConnectionTreeNode, or that give no export source, are skipped
                // without error.
                if(node instanceof ConnectionTreeNode) {
                  ConnectionExportSource source = ExportNodeFactory.toExportSource(node);
                  if(source!=null) model.selectedSources.add(source);
                }
            }
            // Pending-source state is recomputed only in this branch; in format mode it keeps its
            // earlier value.
            model.hasPendingSource = model.selectedSources.size() == 1 && ((ExportItem) model.selectedSources.get(0)).isPendingSource();
        }

        // Makes the container ask isPageComplete again, so Next and Finish follow the new
        // selection.
        getWizard().getContainer().updateButtons();

    }

    /**
     * True only when ExportValidator accepts the single item and it is a server, database or
     * collection item, so views are excluded.
     */
    private static boolean isExportableItem(ExportItem item){
        return ExportValidator.validate(List.of(item))
                && (item instanceof ServerItem || item instanceof DatabaseItem || item instanceof CollectionItem);
    }


}
