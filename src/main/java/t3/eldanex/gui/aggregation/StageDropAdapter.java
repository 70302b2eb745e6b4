package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Moves a stage dragged within the stages list (TableDragSourceAdapter sends its row index) to
 * the place of the stage it is dropped on.
 */
class StageDropAdapter extends ViewerDropAdapter {
    final AggregationPanel panel;

    StageDropAdapter(AggregationPanel panel, Viewer viewer) {
        super(viewer);
        this.panel = panel;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        return panel.dragInProgress && target instanceof PipelineStage
                && TextTransfer.getInstance().isSupportedType(transferType);
    }

    @Override
    public boolean performDrop(Object data) {
        int from = Integer.parseInt((String) data);
        PipelineStage target = (PipelineStage) getCurrentTarget();
        PipelineStage dragged = panel.owner.stages.get(from);
        if (dragged == target)
            return false;
        panel.owner.moveStage(dragged, target.number - 1);
        return true;
    }
}
