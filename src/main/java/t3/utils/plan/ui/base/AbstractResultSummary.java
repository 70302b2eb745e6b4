/*
 * Keeps a stage's duration in milliseconds; subclasses override setMillis to resize themselves and
 * call this one to store it.
 */
package t3.utils.plan.ui.base;

import t3.utils.plan.ui.UiStage;

/**
 * Time a stage added to the query.
 */
public abstract class AbstractResultSummary extends UiStage {

    private long millis;

    public AbstractResultSummary(UiStage parent) {
        super(parent);
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }
}
