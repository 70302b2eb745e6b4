/*
 * Rebuilds WelcomeTabBasic instances for the state framework: createView forwards the tab context,
 * which must carry the parent composite under "parent", to the tab's package-private constructor.
 */
package t3.eldanex.gui.welcome;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;

public class WelcomeTabBasicFactory extends StatefulFactory {

    public WelcomeTabBasicFactory() {
        super();
    }

    public WelcomeTabBasicFactory(Map params) {
        super(params);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getType() {
        // Must equal WelcomeTabBasic's TAB_TYPE.
        return "WelcomeTabBasic";
    }

    public WelcomeTabBasic createWelcomeTab(TabContext context) {
        return new WelcomeTabBasic(this, context);
    }

    @Override
    public Stateful createView(TabContext tabContext) {
        return createWelcomeTab(tabContext);
    }
}
