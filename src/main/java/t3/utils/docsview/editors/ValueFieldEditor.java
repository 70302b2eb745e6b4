package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;
import t3.utils.docsview.editors.helpers.NumberHelper;

/**
 * Browsable text cell editor whose helper is a new NumberHelper.
 */
public class ValueFieldEditor extends BrowsableTextCellEditor {

	public ValueFieldEditor(Composite composite) {
		super(composite);
		
	}

	@Override
	protected BinaryEditorDialogBase createHelper() {
		return new NumberHelper();
	}

}
