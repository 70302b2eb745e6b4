package t3.utils.plan.ui.standard;

import t3.utils.n.ascii.ElementFactory;
import t3.utils.plan.ui.ExplainController;

/**
 * Factory of the explain tab: the plan is drawn in box-drawing characters into a read-only code
 * editor, whose hover popups explain the node under the pointer.
 */
public class StandardElementFactory extends ElementFactory {

    public StandardElementFactory(ExplainController controller) {
        super(controller);
    }
}
