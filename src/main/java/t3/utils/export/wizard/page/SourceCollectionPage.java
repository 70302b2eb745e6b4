/*
 * Wizard page for picking one collection or view to query, which turns that pick into a starting
 * query item in model.selectedSources. The item type follows model.sourceType: a find query gives
 * an ExportQuerySettings and an aggregate query gives an AggregateQueryItem. Each change records
 * the source connection, recomputes hasPendingSource and refreshes the wizard buttons. The page is
 * complete only while current and holding one item whose type fits the source type.
 */
package t3.utils.export.wizard.page;

import java.util.Collections;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.mongodb.AggregationOptions;

import app.eldanex.gui.ExportTreeViewer;
import t3.utils.export.wizard.ExportState;
import t3.utils.export.dialogs.wizard.common.ExportSource;
import t3.utils.export.items.AggregateQueryItem;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ExportQuerySettings;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ViewTreeNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Page for selecting the source collection from which to run a query.
 * Handles {@link t3.utils.export.items.ExportQuerySettings} and {@link t3.utils.export.items.AggregateQueryItem}.
 */

public class SourceCollectionPage extends AbstractWizardPage {

	private ExportState model;
	private ExportTreeViewer treeViewer;

	public SourceCollectionPage(ExportState model) {
		super("Source collection selection");
		setTitle("Choose the source collection to query");
		setDescription("Select a collection or view from the connection tree that you would like to query");
		this.model = model;
	}

	@Override
	protected void createPageContent(Composite parent) {
		getShell().setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		parent.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		createHeader(parent, getTitle(), getDescription());

		Composite buttonPanel = new Composite(parent, SWT.NONE);
		buttonPanel.setLayout(GridLayoutBuilder.create().extendedMargins(15, 15, 0, 6).spacing(-1, 10).build());
		buttonPanel.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, true).hint(-1, 400).build());

		// Built over model.connection; every selection change is passed to onSelectionChanged.
		treeViewer =  new ExportTreeViewer(
				buttonPanel, false, 12, this::onSelectionChanged, model.connection
			);


	}


	private void onSelectionChanged(IStructuredSelection selection){

		// Zero or several nodes, or a node that is neither a collection nor a view, clear the
		// selection, so the page becomes incomplete.
		if(selection.size()!=1){
			model.selectedSources.clear();

		} else {
			Object selected = selection.getFirstElement();
			if(!(selected instanceof CollectionNode) && !( selected instanceof ViewTreeNode)) {
				model.selectedSources.clear();
			} else {
				CollectionNode node =  (CollectionNode) selected;
				model.selectedSources.clear();
				// For any other source type the list stays empty, so the page cannot complete.
				if(model.sourceType ==ExportSource.FIND_QUERY){
					// The find item uses the node's connection id, database and collection name,
					// "{}" for each of the three query strings, and the remaining arguments 0, 0,
					// false and null.
					model.selectedSources.add(new ExportQuerySettings(node.getConnection().getConnectionInfo().getId(), node.getDatabaseName(), node.getName(),
							"{}", "{}","{}",
							0, 0, false,
							null));
				} else if(model.sourceType == ExportSource.AGGREGATE_QUERY){
					// The aggregate item starts with an empty list and default AggregationOptions.
					model.selectedSources.add(new AggregateQueryItem(node.getConnection().getConnectionInfo().getId(), node.getDatabaseName(), node.getName(),
							Collections.emptyList(), AggregationOptions.builder().build()));
				}
				// Recorded for both query types, and also when no item was added.
				model.sourceConnection = node.getConnection();

			}
		}
		// Recomputed after every change, so it is false whenever the list is empty.
		model.hasPendingSource = model.selectedSources.size() == 1 && ((ExportItem) model.selectedSources.get(0)).isPendingSource();
		// Makes the container ask isPageComplete again, so the buttons follow the new selection.
		getWizard().getContainer().updateButtons();

	}


	@Override
	public boolean isPageComplete() {
		// Example: with sourceType FIND_QUERY and one AggregateQueryItem stored, the check fails,
		// so an item built for another source type cannot complete the page.
		return isCurrentPage() && model.selectedSources.size() == 1
				&& ((model.sourceType == ExportSource.FIND_QUERY && model.selectedSources.get(0) instanceof ExportQuerySettings)
				|| (model.sourceType == ExportSource.AGGREGATE_QUERY && model.selectedSources.get(0) instanceof AggregateQueryItem));
	}

	@Override
	public void refresh() {
		treeViewer.refreshTree();
	}

	@Override
	public void dispose(){
		super.dispose();
		treeViewer.dispose();
	}





}
