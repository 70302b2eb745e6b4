/*
 * Lets the user pick one DocNode from a document's tree in a dialog and hands it back through
 * getSelectedSection. createDialogArea builds a label and a TreeViewer whose content provider
 * starts at the root's children, so the root itself is never offered. Each selection change stores
 * the first selected node and enables OK only when there is one. createButtonsForButtonBar
 * disables OK first, so the dialog cannot be confirmed before a choice.
 */
package t3.eldanex.gui.changetype;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Dialog that picks the field (section) of the scanned source document that a target field takes
 * its value from. OK is enabled once a field is selected.
 */
public class SectionTree extends BaseDialog {
	private final String fieldPath;
	private final RootNode document;
	private TreeViewer viewer;
	private DocNode selectedSection;

	public SectionTree(Shell parentShell, String fieldPath, RootNode document) {
		super(parentShell, false);
		this.fieldPath = fieldPath;
		this.document = document;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Change field source");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(GridLayoutBuilder.create().margins(10, 10).build());
		area.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		Label label = new Label(area, SWT.WRAP);
		label.setText("Choose the source field of '" + fieldPath + "':");

		// SWT.SINGLE keeps the selection to one node, which matches reading only getFirstElement
		// below.
		viewer = new TreeViewer(area, SWT.BORDER | SWT.SINGLE);
		viewer.getTree().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true)
				.hint(350, 300).build());
		viewer.setContentProvider(new SectionContentProvider());
		viewer.setLabelProvider(new ListLabelProvider(this));
		// Deselecting yields null, which disables OK again, so selectedSection and the OK state
		// stay in step.
		viewer.addSelectionChangedListener(e -> {
			selectedSection = (DocNode) viewer.getStructuredSelection().getFirstElement();
			getButton(IDialogConstants.OK_ID).setEnabled(selectedSection != null);
		});
		viewer.setInput(document);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled, and only the selection listener enables it.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	/** The chosen source field, or null when none was chosen. */
	public DocNode getSelectedSection() {
		return selectedSection;
	}

	/** The fields of the source document, as a tree. */
	static class SectionContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// Starts below the input node, so the root is not listed.
			return ((DocNode) inputElement).getChildren().toArray();
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return ((DocNode) parentElement).getChildren().toArray();
		}

		@Override
		public Object getParent(Object element) {
			return ((DocNode) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			return ((DocNode) element).isContainer();
		}
	}
}
