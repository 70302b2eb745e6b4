/*
 * Abstract factory for the parts of an explain view: each subclass supplies the stage widget, tree
 * renderer, renderer and stage group, all tied to one ExplainController. createFactory always
 * returns the standard factory; the ASCII factory is built only through createElementFactory.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.widgets.Composite;

public abstract class ExplainElementFactory extends ExplainViewPart {

    public ExplainElementFactory(ExplainController controller) {
        this.setController(controller);
    }

    /**
     * Gives a part the factory's controller and returns that same part, so construction and
     * registration can be chained.
     */
    protected ExplainViewPart register(ExplainViewPart builder) {
        builder.setController(this.getController());
        return builder;
    }

    public abstract StageWidget createStageWidget(Composite parent);

    public abstract PlanTreeRenderer createTreeRenderer();

    public abstract StageRenderer createRenderer();

    public abstract StageGroup createStageGroup();

    public static t3.utils.n.ascii.ElementFactory createElementFactory(ExplainController controller) {
        return new t3.utils.n.ascii.ElementFactory(controller);
    }

    public static t3.utils.plan.ui.standard.StandardElementFactory createStandardFactory(ExplainController controller) {
        return new t3.utils.plan.ui.standard.StandardElementFactory(controller);
    }

    public static ExplainElementFactory createFactory(ExplainController controller) {
        return createStandardFactory(controller);
    }

}
