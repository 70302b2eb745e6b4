package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ICheckStateProvider;

/** A stage is checked while it is in the pipeline. */
class StageCheckStateProvider implements ICheckStateProvider {
    final AggregationPanel panel;

    StageCheckStateProvider(AggregationPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean isChecked(Object element) {
        return ((PipelineStage) element).isEnabled();
    }

    @Override
    public boolean isGrayed(Object element) {
        return false;
    }
}
