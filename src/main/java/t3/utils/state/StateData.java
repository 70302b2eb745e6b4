package t3.utils.state;

import java.util.Map;

/**
 * The saved values of one widget (its text, selection or items), kept with the state of the tab
 * the widget belongs to. A subclass names its kind and rebuilds its widget state.
 */
public abstract class StateData extends SavedState {

    protected StateData() {
        super();
    }

    protected StateData(Map map) {
        super(map);
    }

    /** Which kind of widget the values belong to. */
    public abstract int getStateKind();

    /** The saved value, or null when there is none. */
    public Object getValue(String key) {
        return get(key);
    }

    @Override
    public void putValue(String key, Object value) {
        super.putValue(key, value);
    }
}
