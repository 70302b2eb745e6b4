/*
 * Builds the box for a plan group: an icon on row 0, the group type on row 1 and, once layoutLabel
 * runs, the display name on row 2. Width changes rerun the base layout.
 */
package t3.utils.n.ascii.nodes;

import app.utils.TextUtils;
import t3.utils.plan.ui.base.AbstractStageGroup;
import t3.utils.plan.ui.ascii.AsciiCanvas;
import t3.utils.plan.ui.ascii.AsciiNode;
import t3.utils.plan.explain.stages.groups.FlatGroup;
import t3.utils.plan.explain.stages.groups.ListGroup;
import t3.utils.plan.PlanGroup;
import t3.utils.plan.ui.CanvasTarget;
import t3.utils.plan.ui.UiStage;

public class StageGroup extends AbstractStageGroup implements AsciiNode {

    public StageGroup(UiStage parent) {
        super(parent);
    }

    @Override
    public void bindGroup(PlanGroup group) {
        super.bindGroup(group);

        final AsciiLabel label = addLabel(iconFor(getGroup()));
        label.setY(0);

        final TextBlock type = addText(getGroup().getType());
        type.setY(1);
    }

    public void layoutLabel(int indent, int maxWidth) {
        int y = 2;
        // The name is cut with TextUtils.truncate to maxWidth - 4, for example 16 for a width of
        // 20. It must follow bindGroup, because it reads the bound group.
        final TextBlock tb = addText(TextUtils.truncate(getGroup().getDisplayName(), maxWidth - 4));
        tb.setY(y);

        setIndent(indent);
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        refreshLayout();
    }

    @Override
    public void draw(CanvasTarget g) {
        drawSelf((AsciiCanvas) g);
    }

    private static String iconFor(PlanGroup group) {
        if (group instanceof FlatGroup) {
            return "\u007B\u007D";
        } else if (group instanceof ListGroup) {
            return "≡≡";
        } else {
            // Only FlatGroup and ListGroup have icons; any other group type makes bindGroup throw.
            throw new IllegalArgumentException(String.format("no icon for %s", group.getClass().getSimpleName()));
        }
    }
}
