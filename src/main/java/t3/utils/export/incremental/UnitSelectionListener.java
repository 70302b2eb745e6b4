package t3.utils.export.incremental;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Shows the target of the unit selected in the unit panel.
 */
class UnitSelectionListener implements ISelectionChangedListener {
    final ExportUnitPanel page;

    UnitSelectionListener(ExportUnitPanel page) {
        this.page = page;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        page.showTarget();
    }
}
