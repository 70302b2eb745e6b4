/*
 * On selection, fires the docs view panel's apply of the editor value and only then deactivates
 * the panel, so the value is applied before deactivation.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyAndDeactivateListener extends SelectionAdapter {

    final DocsViewPanel panel;

    ApplyAndDeactivateListener(DocsViewPanel panel) {
        this.panel = panel;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.fireApplyEditorValue();
        panel.deactivate();

    }
}
