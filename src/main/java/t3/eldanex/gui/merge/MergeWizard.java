package t3.eldanex.gui.merge;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.FilteredConnectionTree;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.eldanex.gui.reschema.CollectionSource;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.eldanex.gui.reschema.SourceItem;
import t3.utils.nodes.CollectionNode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * "Change/merge source" of a Reschema unit. Either another collection becomes the source (it is
 * picked, then its scan method), or a collection of the source's database is merged into it (the
 * local and foreign fields, the scan method, then a preview of the merged documents).
 */
public class MergeWizard extends Wizard {
	final MergeWizardModel model;
	final WizardPage modePage;
	/** Null when the new source was given up front (dropped on the source). */
	final WizardPage changeSourcePage;
	final FieldSelectionPage fieldPage;
	final MergeWizardPage scanPage;
	final MergePreviewPage previewPage;
	private CollectionSource sourceRef;

	/**
	 * @param newSource the collection that may become the source; null to pick it in the wizard
	 * @param canMerge  whether merging is offered (the foreign collection must be in the source's
	 *                  database)
	 */
	protected MergeWizard(RootNode sourceDocument, SourceItem source, OpenConnection connection, String database,
			String collection, CollectionSource newSource, boolean canMerge) {
		setWindowTitle("Change or merge source");
		this.model = new MergeWizardModel(connection, database, collection, sourceDocument, source, new ScanSettings());
		this.sourceRef = newSource;
		this.modePage = new ModePage(canMerge);
		this.changeSourcePage = newSource == null ? new ChangeSourcePage() : null;
		this.fieldPage = new FieldSelectionPage(model);
		this.scanPage = new MergeWizardPage(this, model.getScanSettings(), false, true, true);
		this.previewPage = new MergePreviewPage(model);
	}

	@Override
	public void addPages() {
		addPage(modePage);
		if (changeSourcePage != null) {
			addPage(changeSourcePage);
		}
		addPage(fieldPage);
		addPage(scanPage);
		addPage(previewPage);
	}

	@Override
	public boolean canFinish() {
		IWizardPage current = getContainer().getCurrentPage();
		if (model.getSourceMode() == MergeSourceMode.CHANGE_SOURCE) {
			return current == scanPage && sourceRef != null && scanPage.isPageComplete();
		}
		return current == previewPage && previewPage.isPageComplete();
	}

	@Override
	public boolean performFinish() {
		return canFinish();
	}

	public MergeSourceMode getMode() {
		return model.getSourceMode();
	}

	/** The collection that becomes the source (change-source mode). */
	public CollectionSource getSourceRef() {
		return sourceRef;
	}

	public ScanSettings getScanSettings() {
		return model.getScanSettings();
	}

	/** Same as {@link #getScanSettings()}. */
	public ScanSettings getChangeSet() {
		return model.getScanSettings();
	}

	public MergeSpec getMergeSpec() {
		return model.getMergeSpec();
	}

	/** The first page: change the source, or merge a collection into it. */
	private final class ModePage extends WizardPage {
		private final boolean canMerge;

		ModePage(boolean canMerge) {
			super("modePage");
			this.canMerge = canMerge;
			setTitle("Change or merge source");
			setDescription("Replace the Reschema source, or merge the documents of another collection into it");
			if (!canMerge) {
				model.setSourceMode(MergeSourceMode.CHANGE_SOURCE);
			}
		}

		@Override
		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NONE);
			container.setLayout(GridLayoutBuilder.create().build());
			Button change = new Button(container, SWT.RADIO);
			change.setText("Change the source");
			change.setSelection(model.getSourceMode() == MergeSourceMode.CHANGE_SOURCE);
			change.addListener(SWT.Selection, e -> selectMode(MergeSourceMode.CHANGE_SOURCE));
			Button merge = new Button(container, SWT.RADIO);
			merge.setText("Merge another collection of the database into the source");
			merge.setSelection(model.getSourceMode() == MergeSourceMode.MERGE);
			merge.setEnabled(canMerge);
			merge.addListener(SWT.Selection, e -> selectMode(MergeSourceMode.MERGE));
			setControl(container);
		}

		private void selectMode(MergeSourceMode mode) {
			model.setSourceMode(mode);
			getContainer().updateButtons();
		}

		@Override
		public IWizardPage getNextPage() {
			if (model.getSourceMode() == MergeSourceMode.MERGE) {
				return fieldPage;
			}
			return changeSourcePage != null ? changeSourcePage : scanPage;
		}
	}

	/** Picks the collection that becomes the source, in the tree of the open connections. */
	private final class ChangeSourcePage extends WizardPage {

		ChangeSourcePage() {
			super("changeSourcePage");
			setTitle("New source");
			setDescription("Select the collection that becomes the Reschema source");
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NONE);
			container.setLayout(GridLayoutBuilder.create().build());
			container.setLayoutData(GridDataBuilder.create().grab(true, true).build());
			Composite filterRow = new Composite(container, SWT.NONE);
			filterRow.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
			filterRow.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
			FilteredConnectionTree tree = new FilteredConnectionTree(container, false, 12, (Consumer<IStructuredSelection>) this::onSelectionChanged,
					model.getModel(), filterRow);
			tree.initialize();
			setControl(container);
		}

		private void onSelectionChanged(IStructuredSelection selection) {
			Object element = selection.getFirstElement();
			if (element instanceof CollectionNode) {
				CollectionNode node = (CollectionNode) element;
				sourceRef = new CollectionSource(node.getConnection().getId(), node.getDatabaseName(), node.getName());
			} else {
				sourceRef = null;
			}
			setPageComplete(sourceRef != null);
		}

		@Override
		public IWizardPage getNextPage() {
			return scanPage;
		}
	}
}
