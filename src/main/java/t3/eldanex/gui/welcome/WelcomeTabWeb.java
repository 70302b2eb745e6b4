package t3.eldanex.gui.welcome;

import java.util.Set;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.Edition;
import app.utils.Feature;
import app.utils.connman.ConnectionManager;
import t3.common.license.License;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.StatefulFactoryRegistry;
import t3.utils.state.TabContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The online Quickstart page in a browser. The page asks for the program's state by calling the
 * browser function {@value #STATE_FUNCTION}; the answer is a script of calls into the page
 * ({@link StateReportFunction}).
 */
public final class WelcomeTabWeb extends WelcomeTab {

    private static final String TAB_TYPE = "WelcomeTabWeb";

    /** The name under which the page calls for the state. */
    static final String STATE_FUNCTION = "reportState";

    /** The address of the Quickstart page: the setting app.quickstart.url. */
    static final String PAGE_URL = System.getProperty("app.quickstart.url", ApplicationLinks.links.getUrl() + "quickstart");

    final Browser browser;
    private boolean pageLoaded;

    /**
     * Restores the tab from the saved state, else builds a fresh one.
     *
     * @throws IllegalStateException when the platform has no browser for the page
     */
    public static WelcomeTabWeb create(Composite parent) {
        StatefulFactory factory = StatefulFactoryRegistry.getInstance().findFactory(TAB_TYPE);
        TabContext context = new TabContext("parent", parent);
        WelcomeTabWeb result = (WelcomeTabWeb) Stateful.restore(WelcomeTabWeb.class, factory, context);
        if (result == null) {
            result = new WelcomeTabWeb(parent);
            result.onStateChanged();
        }
        return result;
    }

    /**
     * Used by {@link WebWelcomeTabFactory} when restoring; the context holds the parent under
     * "parent".
     */
    WelcomeTabWeb(WebWelcomeTabFactory factory, TabContext context) {
        this((Composite) context.get("parent"));
    }

    private WelcomeTabWeb(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        try {
            browser = new Browser(this, SWT.NONE);
        } catch (SWTError e) {
            dispose();
            throw new IllegalStateException("No browser for the Quickstart page", e);
        }
        browser.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        browser.setJavascriptEnabled(true);
        browser.addProgressListener(new ProgressAdapter() {
            @Override
            public void completed(ProgressEvent event) {
                pageLoaded = true;
            }
        });
        new StateReportFunction(this, browser, STATE_FUNCTION);
        // The browser is hidden while the window resizes and shown again once this tab has its
        // new size, which spares the page from repainting at every step.
        HideOnResizeListener hideOnResize = new HideOnResizeListener(this);
        getShell().addControlListener(hideOnResize);
        addDisposeListener(e -> getShell().removeControlListener(hideOnResize));
        addControlListener(new ShowOnResizeListener(this));
        browser.setUrl(PAGE_URL);
    }

    boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * Runs the state script in the page.
     */
    void updatePageState(String script) {
        if (!browser.isDisposed()) {
            browser.execute(script);
        }
    }

    void appendLicenseState(StringBuilder script) {
        License license = AppInfo.getLicense();
        script.append(String.format("setLicenseState('%s', %s);", license.getEdition().name(), license.isLicensed()));
    }

    /**
     * The Quickstart steps of the licence's edition: the basic list for the free edition, all
     * steps for the others.
     */
    void appendQuickstartProgress(StringBuilder script) {
        Set<QuickstartFeature> steps = AppInfo.getLicense().getEdition() == Edition.FREE
                ? QuickstartFeatureMap.BASIC_FEATURES : QuickstartFeatureMap.ALL_FEATURES;
        StringBuilder list = new StringBuilder();
        for (QuickstartFeature step : steps) {
            list.append(list.length() == 0 ? "" : ",");
            list.append(String.format("{id:'%s', title:'%s', description:'%s'}", step.name(),
                    StringEscapeUtils.escapeEcmaScript(step.getTitle()),
                    StringEscapeUtils.escapeEcmaScript(step.getDescription())));
        }
        script.append("setQuickstartSteps([").append(list).append("]);");
    }

    void appendConnectionsState(StringBuilder script) {
        long count = ConnectionManager.getInstance().getConnections().stream().count();
        script.append(String.format("setConnectionsState(%d);", count));
    }

    /**
     * Which features the licence in force allows.
     */
    void appendFeaturesState(StringBuilder script) {
        StringBuilder features = new StringBuilder();
        for (Feature feature : Feature.values()) {
            features.append(features.length() == 0 ? "" : ",");
            features.append(String.format("%s:%s", feature.name(), AppInfo.hasFeature(feature)));
        }
        script.append("setFeatures({").append(features).append("});");
    }

    void appendPreferencesState(StringBuilder script) {
        script.append(String.format("setPreferences({quickstartEnabled:%s});", AppPreferences.getInstance().isQuickstartEnabled()));
    }

    void appendUiState(StringBuilder script) {
        script.append(String.format("setUiState({darkTheme:%s});", ThemeSettings.INSTANCE.isDarkTheme()));
    }

    @Override
    public String getTabType() {
        return TAB_TYPE;
    }

    @Override
    public StatefulFactory getFactory() {
        return new WebWelcomeTabFactory();
    }
}
