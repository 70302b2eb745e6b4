package t3.utils.n.render;

import t3.utils.format.DocumentFormatter;
import t3.utils.plan.PlanNode;
import t3.utils.plan.ui.ExplainMessage;
import t3.utils.plan.ui.LayoutNode;

/**
 * Box for one step of an execution stage: its title lines and, for the step that stands for the
 * stage, the stage's duration, centred in the box. Its explanation is the stage's details.
 */
public class StepNode extends BoxNode {

  public StepNode(LayoutNode parent) {
    super(parent);
  }

  public void bind(PlanNode step) {
    final String[] lines = step.getTitle().split("\n");
    for (String line : lines) {
      addText(line);
    }
    // Only the step standing for the stage shows the duration, and only when it is known.
    if (step.isDefault()) {
      final long millis = step.getDurationMillis();
      if (millis >= 0) {
        addAggregation(millis).setMessage(new ExplainMessage("Stage duration",
            String.format("This stage added %d millisecond(s) to query running time", millis)));
      }
    }
    layout(0);
    setMessage(new ExplainMessage(String.join(" ", lines),
        new DocumentFormatter().write(step.getExecutionStage().getDetails()).text));
  }
}
