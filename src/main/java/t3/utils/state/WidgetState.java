package t3.utils.state;

/**
 * The state of one widget: it is saved as the widget's {@link StateData} and becomes the
 * widget's memento each time the widget changes.
 */
public abstract class WidgetState implements Stateful {

    /** The widget's current values. */
    @Override
    public abstract StateData getState();

    @Override
    public StatefulFactory saveState() {
        return getState();
    }

    /** Makes the widget's current values its memento. */
    public void bindState() {
        onStateChanged();
    }

    /** Called when the widget changed: its values become its memento again. */
    public void notifyChanged() {
        onStateChanged();
    }
}
