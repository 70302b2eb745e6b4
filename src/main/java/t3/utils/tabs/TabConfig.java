package t3.utils.tabs;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * A tab descriptor under the name the configuration-style tabs use; such a tab makes its content
 * in {@link #createController}.
 */
public abstract class TabConfig extends TabDescriptor {

    protected TabConfig() {
        super();
    }

    protected TabConfig(Map<String, Object> params) {
        super(params);
    }

    @Override
    public Stateful createTab(TabContext context) {
        return createController(context);
    }

    public Stateful createController(TabContext context) {
        throw new UnsupportedOperationException(getType() + " tabs make no controller");
    }
}
