package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The kinds of input control the forms make in their standard style.
 */
public enum WidgetType {

    /** A read-only drop-down list. */
    COMBO;

    public Control create(Composite parent) {
        return new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
    }
}
