package t3.eldanex.gui.migration2;

import org.eclipse.swt.widgets.Composite;

/**
 * Composite subclass used as a separate container, e.g. for field validation messages.
 */
public class PanelComposite extends Composite {

  /**
   * Adds no behavior. Only the type differs from Composite.
   */
  public PanelComposite(Composite parent, int style) {
    super(parent, style);

  }

}
