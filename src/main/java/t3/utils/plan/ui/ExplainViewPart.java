package t3.utils.plan.ui;

/**
 * Base of the parts of an explain view (widgets, renderers, stage groups, factories): each part is
 * bound to the controller of the view it belongs to.
 */
public abstract class ExplainViewPart {

    private ExplainController controller;

    public ExplainController getController() {
        return controller;
    }

    public void setController(ExplainController controller) {
        this.controller = controller;
    }
}
