package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * A split pane: SWT's sash form, its children side by side (SWT.HORIZONTAL) or stacked
 * (SWT.VERTICAL), the sash between them draggable.
 */
public class SplitPane extends SashForm {

    public SplitPane(Composite parent, int style) {
        super(parent, style);
    }
}
