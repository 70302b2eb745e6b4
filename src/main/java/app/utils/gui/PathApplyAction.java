/*
 * Forwards a button selection to the commit callback. It reads the owner's value field when the
 * click arrives, not when the action is built, and passes it on unchanged.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Commits the path now in the chooser's field.
 */
class PathApplyAction extends SelectionAdapter {
    final PathChooserComposite owner;
    final Consumer<String> onCommit;

    PathApplyAction(PathChooserComposite owner, Consumer<String> onCommit) {
        this.owner = owner;
        this.onCommit = onCommit;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        onCommit.accept(owner.value);
    }
}
