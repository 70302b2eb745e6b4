/*
 * Editable text field with a "..." button that opens a type-specific dialog through
 * ChooserSelectionListener. It keeps TextEditorBase's parsing, formatting and focus handling. It
 * replaces the control layout with two columns holding the text and the button, and enables or
 * disables the button together with the rest.
 */
package t3.utils.docsview.chooser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;
import app.utils.DocumentContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import app.utils.document.FieldType;

public class FieldChooserEditor extends TextEditorBase {

	protected Button browseButton;
	
	protected final FieldType fieldType;
	
	public FieldChooserEditor(Composite parent, BinaryEditorDialogBase binding, final FieldType fieldType, DocumentContext documentContext) {
		super(parent, binding, documentContext);
		this.fieldType = fieldType;
		// createControls() ran in the super constructor before fieldType was assigned
		browseButton.setEnabled(fieldType != FieldType.NULL);
	}

	@Override
	protected void createControls() {
		setLayout(GridLayoutBuilder.create()
		    .numColumns(2)
		    .makeColumnsEqualWidth(false).margins(0, 0).build());
		
		textField = (Text) WidgetFactory2.TEXT.create(this);
		// Unlike ChooserField, the text also grabs extra vertical space and stays editable.
		textField.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL,SWT.CENTER).grab(true, true).
		  hint(SWT.DEFAULT, SwtUtils.toDpi(textField.getLineHeight())).build());
		textField.setText("");
		
		
		browseButton = new Button(this, SWT.FLAT | SWT.CENTER);
		
		browseButton.setLayoutData(GridDataBuilder.create().alignment(SWT.END,SWT.CENTER).grab(false, false).build());
		browseButton.setText("...");
		// The super constructor runs this method while fieldType is still null, so this test first
		// enables the button. The constructor then sets the real state once fieldType is assigned.
		browseButton.setEnabled(fieldType != FieldType.NULL);

		browseButton.addSelectionListener(new ChooserSelectionListener(this));
		
	}
	
	@Override
	public void setEnabled(boolean enabled) {

		if (SwtUtils.isUnusable(browseButton) == false) {
		  browseButton.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}
}
