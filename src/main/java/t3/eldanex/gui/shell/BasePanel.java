package t3.eldanex.gui.shell;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A panel of result views that shows one of its child views at a time: the one last passed to
 * {@link #addChild(Control)}.
 */
public class BasePanel extends Composite {

  private final StackLayout stackLayout = new StackLayout();

  BasePanel(Composite parent, int style) {
    super(parent, style);
    setLayout(stackLayout);
  }

  /**
   * Shows the child view (a control created with this panel as its parent); null shows none.
   */
  protected void addChild(Control child) {
    stackLayout.topControl = child;
    layout(true, true);
  }
}
