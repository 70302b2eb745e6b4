package t3.utils.plan.ui.base;

import t3.utils.plan.ui.UiStage;

/**
 * Number of documents (or I/O operations) shown beside an arrow.
 */
public abstract class AbstractCountLabel extends UiStage {

    private long count;

    public AbstractCountLabel(UiStage parent) {
        super(parent);
    }

    public void setCount(long count) {
        this.count = count;
    }

    /**
     * The count as shown.
     */
    public String getText() {
        return Long.toString(count);
    }
}
