/*
 * When the text field loses focus, maps its text through the owner's alias table, where unmapped
 * text passes through unchanged, and applies the result only if it differs from the current value.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusLostEditListener extends FocusAdapter {
  final AggregationOperator owner;

  FocusLostEditListener(AggregationOperator owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    String text = owner.textField.getText();
    String value =  (String) owner.aliases.getOrDefault(text, text);

    if (value.equals(owner.currentValue)) return;

    owner.applyValue (value);
  }
}
