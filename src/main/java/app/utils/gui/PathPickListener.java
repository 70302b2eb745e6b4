package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Listener for path picking, will show a picker and update the text field or cancel the actions if no value is picked */
class PathPickListener extends SelectionAdapter {
    final PlaceholderTextField owner;
    final Supplier<String> pathSupplier;

    PathPickListener(PlaceholderTextField owner, Supplier<String> pathSupplier) {
        this.owner = owner;
        this.pathSupplier = pathSupplier;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selections on a widget whose data is "exited" are ignored.
        if ("exited".equals(e.widget.getData())) {
            return;
        }
        final String path = pathSupplier.get();
        // A null path means nothing was picked, and the field is left unchanged.
        if (path != null) {
            owner.setText(path);
            owner.textField.setFocus();
            // Puts the caret after the inserted path.
            owner.textField.setSelection(path.length());
        }
    }
}
