/*
 * Browse-button handler for FieldChooserEditor, as ChooserOpenListener is for ChooserField. It
 * opens the dialog for the editor's field type, starting from the value parsed from the editor's
 * current text.
 */
package t3.utils.docsview.chooser;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.core.history.HistoryOptions;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.editors.FieldEditorDialog;

class ChooserSelectionListener extends SelectionAdapter {
		final FieldChooserEditor editor;
		
		ChooserSelectionListener(FieldChooserEditor editor) {
			this.editor = editor;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
	    HistoryOptions options = HistoryOptions.defaults();
			FieldEditorDialog dw = CellEditorFactory.createDialogEditor(editor.fieldType, this.editor.getShell(), options);
			
			if (null == dw) {
          return;
      }
			
			dw.setInitialValue(editor.getEditValue().getValue());
			
			// Only a return of 0 replaces the editor's value; any other result leaves the text as
			// it was.
			if( 0 == dw.open() )
			{
				editor.setValue(dw.getResult());
			}
		}
	}
