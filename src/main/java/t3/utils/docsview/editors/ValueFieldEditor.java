package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.dialogs.BinaryEditorDialogBase;
import t3.utils.docsview.editors.dialogs.ValueDialogEditor;

/**
 * Browsable text cell editor whose helper is a new ValueDialogEditor.
 */
public class ValueFieldEditor extends BrowsableTextCellEditor {

	public ValueFieldEditor(Composite composite) {
		super(composite);
		
	}

	@Override
	protected BinaryEditorDialogBase createHelper() {
		return new ValueDialogEditor();
	}

}
