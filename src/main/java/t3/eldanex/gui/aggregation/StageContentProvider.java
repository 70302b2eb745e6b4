package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/** The input of the stages list is the array of stages. */
class StageContentProvider implements IStructuredContentProvider {
    final AggregationPanel panel;

    StageContentProvider(AggregationPanel panel) {
        this.panel = panel;
    }

    @Override
    public Object[] getElements(Object input) {
        return (Object[]) input;
    }
}
