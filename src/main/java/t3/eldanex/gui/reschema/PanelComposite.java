/*
 * SWT composite built from the given parent and style that also holds a reference to its owning
 * tab.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.widgets.Composite;

public class PanelComposite extends Composite
{
    final ReschemaTab panel;

    public PanelComposite(ReschemaTab panel, Composite parent, int style)
    {
        super(parent, style);
        this.panel = panel;
    }
}
