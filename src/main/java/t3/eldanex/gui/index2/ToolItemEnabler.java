/*
 * Selection listener that enables the given tool item while the owning panel has a selected item
 * and disables it otherwise; it does not check read-only state and does nothing once the tool item
 * is disposed.
 */
package t3.eldanex.gui.index2;

import static t3.utils.widgets.WidgetUtils.isNullOrDisposed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

class ToolItemEnabler extends SelectionAdapter {
    final ToolItem toolItem;
    final TextIndexPanel owner;

    ToolItemEnabler(TextIndexPanel owner, ToolItem removeButton) {
        this.owner = owner;
        this.toolItem = removeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!isNullOrDisposed(this.toolItem)) {
            this.toolItem.setEnabled(null != this.owner.getSelectedItem());
        }
    }
}
