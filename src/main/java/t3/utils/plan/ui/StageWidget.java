/*
 * Keeps the parent Composite, which may be null; subclasses release their own resources in
 * dispose.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.widgets.Composite;

public abstract class StageWidget extends ExplainViewPart {

    private final Composite parent;

    public StageWidget(Composite parent) {
        this.parent = parent;
    }

    public Composite getParent() {
        return this.parent;
    }

    public abstract void dispose();

}
