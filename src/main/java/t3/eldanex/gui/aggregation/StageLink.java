package t3.eldanex.gui.aggregation;

/** Links a pipeline stage to a target stage, with a label. */
public class StageLink {
  public PipelineStage target;
  public String label;
  
  /**
   * The origin is fixed, while the target and label are public and can be reassigned.
   */
  final PipelineStage origin;
  
  public StageLink(PipelineStage origin, PipelineStage target, String label) {
    this.origin = origin;
    this.target = target;
    this.label = label;
  }
}
