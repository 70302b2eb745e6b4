package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.dialogs.BinaryEditorDialogBase;
import t3.utils.docsview.editors.dialogs.StringDialogEditor;

/**
 * Keeps the last StringDialogEditor it created. The field stays null until createHelper runs.
 */
public class StringEditorPane extends BrowsableTextCellEditor {

  StringDialogEditor editor;
  
  public StringEditorPane(Composite composite) { 
		super(composite);
	}
	
	@Override
	protected BinaryEditorDialogBase createHelper() {
		editor = new StringDialogEditor();
		return editor;
	}

}
