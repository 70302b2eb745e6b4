/*
 * Single-line text editor whose parsing and formatting are delegated to a BinaryEditorDialogBase
 * binding. The constructor builds the controls through the overridable createControls, then
 * attaches the binding to the text and adds a focus listener, so a subclass must assign textField
 * there. Reads parse the live text; writes store the value and show its formatted form.
 */
package t3.utils.docsview.chooser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.DocumentContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;
import t3.utils.docsview.editors.ValidationResult;

public class TextEditorBase extends ValueEditor {

	private final BinaryEditorDialogBase binding;

	protected Text textField;
	
	/**
	 * Last value set through setValue; FocusCommitListener writes it back when
	 * keepValueOnFocusLost is false.
	 */
	protected Object value;
	
	protected boolean keepValueOnFocusLost = true;
	
	public TextEditorBase(Composite parent, BinaryEditorDialogBase binding, DocumentContext documentContext) {
		super(parent, documentContext);

		this.binding = binding;

		// Must run before attach and addFocusListener, since both use textField.
		createControls();

		this.binding.attach(textField);
		
		this.textField.addFocusListener(new FocusCommitListener(this));
		
		// The binding is deactivated when this editor is disposed.
		this.addDisposeListener((e)-> { if ( !isDisposed() ) this.binding.deactivate(); });
	}

	protected void createControls() {
		setLayout(GridLayoutBuilder.create()
		    .numColumns(1)
		    .makeColumnsEqualWidth(false).margins(0, 0).build());
		
		textField = (Text) WidgetFactory2.TEXT.create(this);
		textField.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL,SWT.FILL).grab(true, true).
		  hint(SWT.DEFAULT, SwtUtils.toDpi(textField.getLineHeight())).build());
		textField.setText("");
	}

	@Override
	public void setKeepValueOnFocusLost(boolean keepValue) {
	  this.keepValueOnFocusLost = keepValue;
  }
	
  @Override
	public ValidationResult getEditValue() {
		// Parses the current text, so typed changes count even if setValue was never called.
		return binding.parse(textField.getText());
	}
	
	@Override
	public void runLater(Runnable codeToExecute ) {
		binding.execute(codeToExecute);
	}
	
	@Override
	public void setValue(Object value) {

		if (null == value) {
          return;
      }
		
		this.value = value; 

		if (SwtUtils.isUnusable(textField) == false) {
			// The binding is kept suppressing while the text is replaced from code, and is
			// switched back afterwards.
			binding.setSuppressing(true);
			textField.setText(binding.format(value));
			// Moves the caret past the end of the new text.
			textField.setSelection(textField.getText().length()+1);
			binding.setSuppressing(false);
		}
	}
	
	@Override
	public Text getText() {
	  return textField;
	}

	@Override
	public boolean setFocus() {
	  if (SwtUtils.isUnusable(textField) == false) {
	      return textField.setFocus();
	  }
	  
	  return false;
	}
	
	@Override
	public void setEnabled(boolean enabled) {

		if (SwtUtils.isUnusable(textField) == false) {
        textField.setEnabled(enabled);
    }
		
		super.setEnabled(enabled);
	}
}
