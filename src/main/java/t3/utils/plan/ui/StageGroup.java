/*
 * Ordered collection of root UiStages that are drawn and hit-tested together.
 */
package t3.utils.plan.ui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class StageGroup extends ExplainViewPart {

    private List<UiStage> stages = new ArrayList<>();

    public void addStage(UiStage root) {
        stages.add(root);
    }

    /**
     * Grid extent of the largest stage, or 0 when the group is empty; the row and column maxima
     * may come from different stages.
     */
    public int getMaxRowCount() {
        return (Integer) stages.stream().map((stage) -> {
            return stage.getRowCount();
        }).max(Integer::compareTo).orElse(0);
    }

    public int getMaxColumnCount() {
        return (Integer) stages.stream().map((stage) -> {
            return stage.getColumnCount();
        }).max(Integer::compareTo).orElse(0);
    }

    public void renderStages(StageRenderer renderer) {
        // endRender runs in the finally block, so a stage that throws still closes the render pass
        // begun here.
        renderer.beginRender();

        try {
            Iterator iterator = stages.iterator();

            while (iterator.hasNext()) {
                UiStage stage = (UiStage) iterator.next();
                renderer.render(stage);
            }
        } finally {
            renderer.endRender();
        }

    }

    public UiStage findStageAt(StageRenderer renderer, int row, int col) {
        // Searches from the last added stage backwards, so where stages overlap the one drawn last
        // wins; returns null when no stage contains the cell.
        Iterator iterator = Lists.reverse(stages).iterator();

        while (iterator.hasNext()) {
            UiStage stage = (UiStage) iterator.next();
            UiStage result = stage.findElementAt(renderer, row, col);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

}
