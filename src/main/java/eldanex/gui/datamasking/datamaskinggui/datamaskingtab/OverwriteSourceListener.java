package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskInPlaceAction;

/** Makes the source collection the target: the data is masked in place. */
class OverwriteSourceListener extends SelectionAdapter {
    final MaskingTabPanel panel;

    OverwriteSourceListener(MaskingTabPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.history.execute(MaskInPlaceAction.instanceUuid);
    }
}
