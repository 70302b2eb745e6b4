/*
 * Creates WelcomeTabWeb instances for the state framework: createView forwards the tab context
 * unchanged to createWebTab, which builds a new tab with this factory attached.
 */
package t3.eldanex.gui.welcome;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;

public class WebWelcomeTabFactory extends StatefulFactory {

    public WebWelcomeTabFactory() {
        super();
    }

    public WebWelcomeTabFactory(Map params) {
        super(params);
    }
    
    public WelcomeTabWeb createWebTab(TabContext context) {
        return new WelcomeTabWeb(this, context);
    }
    
    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getType() {
        // This type name identifies the factory, just as WelcomeTabBasicFactory's type name does
        // for the basic tab.
        return "WelcomeTabWeb";
    }

    @Override
    public Stateful createView(TabContext tabContext) {
        return createWebTab(tabContext);
    }
}
