package t3.utils.n.ascii;

import t3.utils.plan.ui.StageGroup;

/**
 * Stage group of the ascii plan view: the top-level nodes, drawn in the order they were added.
 */
public class AsciiStageGroup extends StageGroup {
}
