package t3.eldanex.gui.onboarding;

import java.util.Map;

import t3.utils.tabs.Stateful;
import t3.utils.tabs.TabContext;
import t3.utils.tabs.TabFactory;

/**
 * Restores welcome tabs saved under type "OnboardingTab", the same value as WelcomeTab.CONFIG_KEY.
 */
public class WelcomeTabFactory extends TabFactory {
    public WelcomeTabFactory() {}

    public WelcomeTabFactory(final Map parameters) {
        super(parameters);
    }

    /**
     * The context must provide the parent Composite under "parent".
     */
    public WelcomeTab create(final TabContext context) {
        return new WelcomeTab(this, context);
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String getType() {
        return "OnboardingTab";
    }

    @Override
    public Stateful createTab(TabContext context) {
        return create(context);
    }
}
