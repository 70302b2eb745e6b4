package t3.utils.plan.ui.standard;

import t3.utils.graphics.ElementFactory;
import t3.utils.plan.ui.ExplainController;

/**
 * Factory of the explain tab: the plan is painted with SWT graphics on a canvas, whose tooltips
 * explain the element under the pointer.
 */
public class StandardElementFactory extends ElementFactory {

    public StandardElementFactory(ExplainController controller) {
        super(controller);
    }
}
