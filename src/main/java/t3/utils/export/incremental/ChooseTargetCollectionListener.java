package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Button listener that picks the target collection of the unit selected in the unit panel.
 */
class ChooseTargetCollectionListener extends SelectionAdapter {
    final ExportUnitPanel page;

    ChooseTargetCollectionListener(ExportUnitPanel page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.chooseTargetCollection();
    }
}
