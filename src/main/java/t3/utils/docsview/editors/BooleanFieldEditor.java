package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;
import t3.utils.docsview.editors.helpers.BooleanHelper;

/**
 * Keeps the last BooleanHelper it created. The field stays null until createHelper runs.
 */
public class BooleanFieldEditor extends BrowsableTextCellEditor {

  BooleanHelper editor;
  
  public BooleanFieldEditor(Composite composite) { 
		super(composite);
	}
	
	@Override
	protected BinaryEditorDialogBase createHelper() {
		editor = new BooleanHelper();
		return editor;
	}

}
