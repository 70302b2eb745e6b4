/*
 * Composite that keeps a reference to the FilterablePanel that made it, as the restart-notice
 * bubble does.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.swt.widgets.Composite;

public class PanelComposite extends Composite {
    final FilterablePanel panel;
    public PanelComposite(FilterablePanel panel, Composite parent, int style) {
        super(parent, style);
        this.panel = panel;
    }
}
