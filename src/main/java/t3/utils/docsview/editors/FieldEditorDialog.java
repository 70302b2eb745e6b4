package t3.utils.docsview.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.DocumentContext;
import t3.utils.widgets.DpiScale;
import t3.utils.widgets.GridDataBuilder;

// Editor in a popup frame that appears by pressing a button in an inline cell editor.
// Used by FieldDialogCellEditor, CellEditorFactory
public abstract class FieldEditorDialog extends Dialog {

	protected final DocumentContext documentTypes;
	protected final Shell parentShell;
	
	protected FieldEditorDialog(Shell parentShell, DocumentContext documents) {
		super(parentShell);
		
		this.documentTypes = documents;
		this.parentShell = parentShell;
	}
	
	
	@Override
    public int open()
	{
		// open returns the Window return code, such as Window.OK. Centering runs only after
		// super.open has returned.
		int result = super.open();

		DpiScale.centerShell(this.parentShell);
		return result;
	}

	
	/**
	 * Sets the initial value of this dialog box.
	 * @param value The initial value
	 */
	public abstract void setInitialValue(Object value);
	
	/**
	 * Returns the result of the dialog.
	 * @return the edited value
	 */
	public abstract Object getResult();
	

	/**
	 * Adds one column to the area's layout and fills it with an empty label. The area must use a
	 * GridLayout, or the cast throws ClassCastException.
	 */
	protected void addLabelRow(Composite dialogArea)
	{
		((GridLayout)dialogArea.getLayout()).numColumns += 1;
		((GridLayout)dialogArea.getLayout()).makeColumnsEqualWidth = false;

		Label label = new Label(dialogArea, SWT.NONE);

		label.setLayoutData( GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, false).build() );
	}

}
