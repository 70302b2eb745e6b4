/*
 * Part of the explain view that fills a StageGroup with stages.
 */
package t3.utils.plan.ui;

public abstract class PlanTreeRenderer extends ExplainViewPart {

    public abstract void renderTree(StageGroup stageGroup);

}
