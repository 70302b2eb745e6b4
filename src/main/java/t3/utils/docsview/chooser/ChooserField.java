/*
 * Read-only field that shows a formatted value next to a "..." button. The button's listener opens
 * a dialog for the field type and writes the accepted result back through setValue. The value
 * lives in this widget rather than in the text, so getEditValue returns it with no error part.
 * Each accepted value notifies the registered modify listeners.
 */
package t3.utils.docsview.chooser;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.DocumentContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import app.utils.document.FieldType;
import t3.utils.docsview.editors.ValidationResult;

public class ChooserField extends ValueEditor
{
	protected Text textField;
	protected Button browseButton;
	protected final FieldType fieldType;
	/**
	 * Holds the last non-null value given to setValue. It stays null until one is set, and
	 * getEditValue then reports null.
	 */
	private Object value = null;
	
	/**
	 * Raw list of ModifyListener objects, called in order of registration by setValue.
	 */
	protected ArrayList modifyListeners = new ArrayList();
	
	public ChooserField(Composite parent, FieldType ctype, DocumentContext documentContext) {
		super(parent, documentContext);
		this.fieldType = ctype;
		
		setLayout(GridLayoutBuilder.create()
				    .numColumns(2)
				    .makeColumnsEqualWidth(false).margins(0, 0).build());
		
		textField = (Text) WidgetFactory2.TEXT.create(this);
		textField.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL,SWT.CENTER).grab(true, false).
		  hint(SWT.DEFAULT, SwtUtils.toDpi(textField.getLineHeight())).build());
		// The text cannot be edited, so the value changes only through the browse dialog or
		// setValue.
		textField.setEditable(false);
		textField.setText("");

		browseButton = new Button(this, SWT.FLAT | SWT.CENTER);
		browseButton.setLayoutData(GridDataBuilder.create().alignment(SWT.END,SWT.CENTER).grab(false, false).build());
		browseButton.setText("...");
		// A field of type NULL has no dialog to open, so its button starts disabled.
		browseButton.setEnabled(ctype != FieldType.NULL);
		browseButton.addSelectionListener(new ChooserOpenListener(this, ctype));
	}

	@Override
	public ValidationResult getEditValue() {
		return new ValidationResult(value, null);
	}
	
	@Override
	public void setValue(Object value) {

		// A null value is ignored: the field cannot be cleared this way and the listeners are not
		// notified.
		if (null == value) {
          return;
      }
		
		this.value = value; 
		textField.setText(documentContext.format(this.value));
		
		for (ModifyListener listener : (ArrayList<ModifyListener>) modifyListeners) {
        // Listeners receive a null event, so they must not rely on it.
        listener.modifyText(null);
    }
	}
	
	public void addModifyListener(ModifyListener modifyListener) {
		this.modifyListeners.add(modifyListener);
	}

  @Override
    public Text getText() {
      return textField;
    }

	@Override
	public boolean setFocus() {
	  return browseButton.setFocus();
	}
	
	@Override
	public void setEnabled(boolean enabled) {

		if (SwtUtils.isUnusable(browseButton) == false) {
		  browseButton.setEnabled(enabled);
		}
		if (SwtUtils.isUnusable(textField) == false) {
	       textField.setEnabled(enabled);
	    }
		
		super.setEnabled(enabled);
	}
}
