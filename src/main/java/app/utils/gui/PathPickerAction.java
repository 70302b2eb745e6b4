package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Lets the user pick the path in a file dialog that starts where initForPick says; a picked path
 * is shown in the chooser and committed.
 */
class PathPickerAction extends SelectionAdapter {
    final PathChooserComposite owner;
    final Supplier<String> initForPick;
    final Consumer<String> onCommit;

    PathPickerAction(PathChooserComposite owner, Supplier<String> initForPick, Consumer<String> onCommit) {
        this.owner = owner;
        this.initForPick = initForPick;
        this.onCommit = onCommit;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FileDialog dialog = new FileDialog(owner.getShell(), SWT.OPEN);
        dialog.setFilterPath(initForPick.get());
        String path = dialog.open();
        if (path != null) {
            owner.setValue(path);
            onCommit.accept(path);
        }
    }
}
