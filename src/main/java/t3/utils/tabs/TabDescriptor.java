package t3.utils.tabs;

import java.util.Map;

import t3.utils.state.TabState;

/**
 * Describes one kind of editor tab (SQL query, search, GridFS, schema analysis...): the state
 * framework's factory of its content, with the licence feature it needs. A descriptor restored
 * from saved state carries the saved parameters.
 * <p>
 * A subclass makes its content in one of {@link #createView}, {@link #createStateful},
 * {@link #create} or {@link #createTab}; each of these hands on to the next.
 */
public abstract class TabDescriptor extends TabState {

    protected TabDescriptor() {
        super();
    }

    protected TabDescriptor(Map<String, Object> params) {
        super(params);
    }

    /** Among descriptors of the same type, the one of the highest order wins. */
    public int getOrder() {
        return 0;
    }

    @Override
    public int getPriority() {
        return getOrder();
    }
}
