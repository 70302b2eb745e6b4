package t3.eldanex.gui.aggregation;

/**
 * Holds the action of a RunnableSelectionListener; it may be set or replaced after the listener
 * is attached.
 */
class RunnableHolder {
    Runnable action;

    RunnableHolder(Runnable action) {
        this.action = action;
    }
}
