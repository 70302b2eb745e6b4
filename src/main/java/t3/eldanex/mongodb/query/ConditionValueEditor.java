package t3.eldanex.mongodb.query;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.document.DocField;
import t3.utils.state.Stateful;

/**
 * The value editor of a condition: the value it holds, its colours and its focus.
 */
public abstract class ConditionValueEditor extends Composite {

  protected ConditionValueEditor(Composite parent, int style) {
    super(parent, style);
  }

  /** The value entered, with its type. */
  public abstract DocField getFieldValue();

  /** Whether the entered text is not a valid value of the type. */
  public abstract boolean hasError();

  /** Takes the background of the row it sits in. */
  void updateColors() {
    setBackground(getParent().getBackground());
  }

  void refreshAll() {
    updateColors();
    layout(true, true);
  }

  void focusEditor() {
    setFocus();
  }

  /** Saves the state of the condition this editor belongs to. */
  void refreshState() {
    for (Control c = getParent(); c != null; c = c.getParent()) {
      if (c instanceof Stateful) {
        ((Stateful) c).onStateChanged();
        return;
      }
    }
  }
}
