package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;

/**
 * A row of the stages list: the stage number, its operator and, in grey, its name.
 */
class StageLabelProvider extends LabelProvider implements IStyledLabelProvider {
    final AggregationPanel panel;

    StageLabelProvider(AggregationPanel panel) {
        this.panel = panel;
    }

    @Override
    public StyledString getStyledText(Object element) {
        PipelineStage stage = (PipelineStage) element;
        StyledString text = new StyledString(stage.number + ": " + stage.getOperator());
        if (stage.getName() != null)
            text.append(" " + stage.getName(), StyledString.DECORATIONS_STYLER);
        return text;
    }
}
