/*
 * Rebuilds the welcome tab when a saved session is restored: createView hands the context to
 * create, which constructs a WelcomeTab. The factory identifies itself as type OnboardingTab with
 * priority 1.
 */
package t3.eldanex.gui.onboarding;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.StatefulFactory;

public class WelcomeTabFactory extends StatefulFactory {
    public WelcomeTabFactory() {}

    public WelcomeTabFactory(final Map parameters) {
        super(parameters);
    }

    public WelcomeTab create(final TabContext context) {
        return new WelcomeTab(this, context);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getType() {
        return "OnboardingTab";
    }

    @Override
    public Stateful createView(TabContext context) {
        return create(context);
    }
}
