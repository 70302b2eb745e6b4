/*
 * Base composite for the value editors. Subclasses return the edited value as a ValidationResult,
 * accept a new value and expose their Text. Keeping the value on focus loss and deferred runs do
 * nothing unless a subclass overrides them.
 */
package t3.utils.docsview.chooser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.DocumentContext;
import t3.utils.docsview.editors.ValidationResult;

public abstract class ValueEditor extends Composite {

  protected DocumentContext documentContext;

  public ValueEditor(Composite parent, DocumentContext documentContext) {
    super(parent, SWT.NONE);

    this.documentContext = documentContext;
  }

  public abstract ValidationResult getEditValue();

  public abstract void setValue(Object value);

  public abstract Text getText();

  public void setKeepValueOnFocusLost(boolean keepValue) { }

  public void runLater(Runnable codeToExecute ) { }

  public void requestFocus()
  {
    if (isDisposed() == false) {
        this.setFocus();
    }
  }
}
