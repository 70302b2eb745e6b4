package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;
import t3.utils.docsview.editors.helpers.TextHelper;
import app.utils.gui.ColorUtils;
import t3.utils.widgets.DpiScale;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.gui.theming.Theme;

/**
 * Text cell editor that parses and validates its text with a field type helper,
 * and creates a hidden "..." button for subclasses to use.
 */
public class BrowsableTextCellEditor extends TextCellEditor {
	protected BinaryEditorDialogBase textHelper;
	protected Button browseButton;
	
	private Object originalValue;  // Returned when the text can't be parsed
	
	
	public BrowsableTextCellEditor(Composite parent) {
		super(parent);
	}
	
	/**
	 * This is called from createControl while the TextCellEditor constructor runs, so an override
	 * cannot rely on its own class's fields yet.
	 */
	protected BinaryEditorDialogBase createHelper() {
		return new TextHelper();
	}


	/**
	 * If parsing gives no value, the value last set is returned, so unparseable text leaves the
	 * cell unchanged.
	 */
	@Override
	protected Object doGetValue() {
		// Parse the value -- using a field-type specific strategy
		String textValue = super.doGetValue().toString();
		Object returnable = textHelper.parse(textValue).getValue();
		if (returnable == null) {
			returnable = this.originalValue;
		}
		
		return returnable;
	}

	@Override
	protected void doSetValue(Object value) {
		// Kept as the fallback for doGetValue.
		this.originalValue = value;
		// Show the value formatted in accordance with the field type
		super.doSetValue(textHelper.format(value));
	}
	
	@Override
    protected Control createControl(Composite parent) {
		
		Composite comp = new Composite(parent, SWT.NONE);

		// There are two columns, text and button, with no margins so the editor fills the cell.
		comp.setLayout(GridLayoutBuilder.builder().columns(2).equalWidth(false).marginSize(0,0).margins(0,0,0,0).spacing(0,5).build());
		comp.setFont(parent.getFont());
		comp.setBackground(parent.getBackground());

		super.createControl( comp );		
		text.setLayoutData(GridDataBuilder.builder().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, DpiScale.scale(text.getLineHeight())).build());
		
		// Create the button
		browseButton = new Button(comp, 1024);
		browseButton.setText("...");
		// The button stays hidden here; FieldDialogCellEditor shows it.
		browseButton.setVisible(false);
		// The zero width hint keeps the hidden button from taking space.
		browseButton.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(false, true).hint(0, SWT.DEFAULT).build());
		
		// The helper must exist before the callback and attach below, and before doGetValue or
		// doSetValue are used.
		textHelper = createHelper();
		
		// Save the base color to use
		final Color baseColor = Theme.getColor("primary-background", text.getBackground());
		
		// Mark the text background while its content can't be parsed
		textHelper.setHint("The original value will be kept");
		textHelper.setValidationCallback(() -> {
			// This reads the raw text through super, because this.doGetValue would fall back to
			// the original value and hide the error.
			String textValue = super.doGetValue().toString();
			if (textHelper.parse(textValue).getErrorMessage() != null) 
				text.setBackground(ColorUtils.getErrorBackground());
			else 
				text.setBackground(baseColor);
		});
		
		
		textHelper.attach(text);

		return comp;
	}
	
	@Override
	public void deactivate() {
		// Call the super method -- and then release the helper
		super.deactivate();
		if (this.textHelper != null)
			this.textHelper.deactivate();
	}



}
