/*
 * Commits the text of the owner PathField when the field loses focus, but only if the text differs
 * from owner.value, the last value recorded. owner.value is updated before onCommit runs.
 * StringUtils.equals treats two nulls as equal.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** Focus listener that bubbles up the value being edited to the owner */
class FocusCommitListener extends FocusAdapter {
    final PathField owner;
    final Consumer<String> onCommit;

    FocusCommitListener(PathField owner, Consumer<String> onCommit) {
        this.owner = owner;
        this.onCommit = onCommit;
    }

    @Override
    public void focusLost(FocusEvent e) {
        String t = owner.textField.getText();
        if (!StringUtils.equals(t, owner.value)) {
            owner.value = t;
            onCommit.accept(t);
        }
    }
}
