package t3.eldanex.gui.migration;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

import app.utils.sqlexport.ExportUnit;

/**
 * Drop side of moving units in the export table: the units being dragged (see MappingDragSource)
 * are moved before the unit under the cursor, or after it when dropped on its lower half; dropped
 * below the last row they go to the end.
 */
class MappingDropAdapter extends ViewerDropAdapter {
    final ExportTab exportTab;

    MappingDropAdapter(ExportTab exportTab, Viewer viewer) {
        super(viewer);
        this.exportTab = exportTab;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        return exportTab.selectedUnits != null && TextTransfer.getInstance().isSupportedType(transferType);
    }

    @Override
    public boolean performDrop(Object data) {
        List<ExportUnit> moved = exportTab.selectedUnits;
        Object target = getCurrentTarget();
        if (moved == null || moved.contains(target)) {
            return false;
        }
        List<ExportUnit> units = exportTab.state.job.getUnits();
        units.removeAll(moved);
        int index = target == null ? units.size()
                : units.indexOf(target) + (getCurrentLocation() == LOCATION_AFTER ? 1 : 0);
        exportTab.state.job.insertUnits(moved, index);
        exportTab.state.unitViewer.refresh();
        exportTab.state.markDirty();
        return true;
    }
}
