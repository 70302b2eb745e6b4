package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The controls of the query history and query browser panels, in their standard style.
 */
public enum WidgetFactories {

    /** A flat tool bar with the items' texts beside their images. */
    TOOL_BAR {
        @Override
        public Control create(Composite parent) {
            return new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        }
    },

    /** A bordered table whose rows are selected whole, several at a time. */
    TABLE {
        @Override
        public Control create(Composite parent) {
            return new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        }
    };

    public abstract Control create(Composite parent);
}
