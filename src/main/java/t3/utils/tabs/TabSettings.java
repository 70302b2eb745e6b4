package t3.utils.tabs;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * A tab descriptor under the name the settings-style tabs use; such a tab makes its content in
 * {@link #createPage}.
 */
public abstract class TabSettings extends TabDescriptor {

    protected TabSettings() {
        super();
    }

    protected TabSettings(Map<String, Object> params) {
        super(params);
    }

    @Override
    public Stateful createTab(TabContext context) {
        return createPage(context);
    }

    public Stateful createPage(TabContext context) {
        throw new UnsupportedOperationException(getType() + " tabs make no page");
    }
}
