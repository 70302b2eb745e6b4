package t3.eldanex.gui.aggregation;

/** Identifies which part of the pipeline a view shows: a stage's input, a stage's output, or the
 * full pipeline.
 */
enum PipelineViewMode {
  Input, Output, FullPipeline
}
