package t3.utils.tabs;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;

/**
 * Describes one kind of editor tab (SQL query, search, GridFS, schema analysis...): the state
 * framework's factory of its content, with the licence feature it needs. A descriptor restored
 * from saved state carries the saved parameters.
 * <p>
 * A subclass makes its content in one of {@link #createView}, {@link #createStateful},
 * {@link #create} or {@link #createTab}; each of these hands on to the next.
 */
public abstract class TabDescriptor extends StatefulFactory {

    protected TabDescriptor() {
        super();
    }

    protected TabDescriptor(Map<String, Object> params) {
        super(params);
    }

    /** The feature the tab needs; null for tabs of every edition. */
    public Feature getAppFeature() {
        return null;
    }

    /** Among descriptors of the same type, the one of the highest order wins. */
    public int getOrder() {
        return 0;
    }

    @Override
    public int getPriority() {
        return getOrder();
    }

    @Override
    public Stateful createView(TabContext context) {
        return createStateful(context);
    }

    public Stateful createStateful(TabContext context) {
        return create(context);
    }

    public Stateful create(TabContext context) {
        return createTab(context);
    }

    public Stateful createTab(TabContext context) {
        throw new UnsupportedOperationException(getType() + " tabs make no content");
    }
}
