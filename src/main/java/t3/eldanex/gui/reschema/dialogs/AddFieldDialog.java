/*
 * Collects a new target field's name, its type and an optional source field, laid out in a
 * two-column grid: a name text, a read-only type combo, and a single-selection tree of the source
 * document's fields. isReady checks the name against existingNames, and each edit of the name
 * calls initializeValues. When OK is pressed, okPressed copies the trimmed name, the type picked
 * by combo index and the selected source node into fields. The getters return those fields once
 * the dialog has closed.
 */
package t3.eldanex.gui.reschema.dialogs;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.google.common.base.Strings;

import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks for a new target field: its name, its type and, optionally, the source field it copies
 * with all its sub-fields. OK needs a name that no sibling has.
 */
public class AddFieldDialog extends BaseDialog {
	/** The types a new field can have; UNKNOWN keeps the source's type. */
	private static final List<FieldType> TYPES = Arrays.asList(FieldType.UNKNOWN, FieldType.STRING, FieldType.NUMBER,
			FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE,
			FieldType.OBJECT_ID, FieldType.OBJECT, FieldType.ARRAY);

	private final RootNode sourceDocument;
	private final List<String> existingNames;
	private Text nameText;
	private Combo typeCombo;
	private TreeViewer sourceViewer;
	private String fieldName;
	/**
	 * Stays UNKNOWN, and fieldName and sourceSection stay null, unless OK was pressed.
	 */
	private FieldType fieldType = FieldType.UNKNOWN;
	private DocNode sourceSection;

	public AddFieldDialog(Shell parentShell, RootNode sourceDocument, List<String> existingNames) {
		super(parentShell, false);
		this.sourceDocument = sourceDocument;
		this.existingNames = existingNames;
		setDialogTitle("Add new field");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(GridLayoutBuilder.create().columns(2).margins(10, 10).build());
		area.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		new Label(area, SWT.NONE).setText("Name:");
		nameText = new Text(area, SWT.BORDER);
		nameText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		nameText.addModifyListener(e -> initializeValues());

		new Label(area, SWT.NONE).setText("Type:");
		typeCombo = new Combo(area, SWT.READ_ONLY | SWT.DROP_DOWN);
		// Items follow the order of TYPES, so a combo index is also a TYPES index: item 0 shows
		// "Same as source" and maps to UNKNOWN, and item 2 maps to NUMBER.
		typeCombo.setItems(TYPES.stream().map(type -> type == FieldType.UNKNOWN ? "Same as source" : type.getDescription())
				.toArray(String[]::new));
		// Starting on item 0 leaves the read-only combo with a selection, so getSelectionIndex in
		// okPressed gives a usable TYPES index.
		typeCombo.select(0);

		Label sourceLabel = new Label(area, SWT.WRAP);
		sourceLabel.setText("Copy from source field (optional):");
		sourceLabel.setLayoutData(GridDataBuilder.create().span(2, 1).build());
		sourceViewer = new TreeViewer(area, SWT.BORDER | SWT.SINGLE);
		sourceViewer.getTree().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true)
				.span(2, 1).hint(350, 250).build());
		sourceViewer.setContentProvider(new SourceFieldContentProvider());
		sourceViewer.setLabelProvider(new SourceFieldLabelProvider());
		// Without a source document the tree gets no input and stays empty, so getSourceSection
		// returns null.
		if (sourceDocument != null) {
			// The input is an array of the top-level nodes, which is the form
			// SourceFieldContentProvider.getElements casts back to Object[].
			sourceViewer.setInput(sourceDocument.getChildren().toArray(new DocNode[0]));
		}
		return area;
	}

	/** OK needs a name that is not empty and that no sibling has. */
	@Override
	public boolean isReady() {
		// Before createDialogArea has built the text, the name counts as empty. Otherwise
		// surrounding blanks are dropped, so " id " is checked as "id", and the match against
		// existingNames is exact.
		String name = nameText == null ? "" : nameText.getText().trim();
		return !Strings.isNullOrEmpty(name) && !existingNames.contains(name);
	}

	@Override
	protected void okPressed() {
		// Widget values are read here because super.okPressed closes the dialog; after that the
		// getters only read these fields.
		fieldName = nameText.getText().trim();
		fieldType = TYPES.get(typeCombo.getSelectionIndex());
		// A single-selection tree gives at most one node, and this is null when nothing is
		// selected.
		sourceSection = (DocNode) sourceViewer.getStructuredSelection().getFirstElement();
		super.okPressed();
	}

	public String getFieldName() {
		return fieldName;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	/** The chosen source field, or null for an empty field. */
	public DocNode getSourceSection() {
		return sourceSection;
	}

	/** Rows of the source field tree: the field's name. */
	static class SourceFieldLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			return ((DocNode) element).getName();
		}
	}

	/** The source document's fields; the input is the array of top-level fields. */
	static class SourceFieldContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			return (Object[]) inputElement;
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
			// The expand arrow follows isContainer, not whether the node's children list has
			// entries.
			return ((DocNode) element).isContainer();
		}
	}
}
