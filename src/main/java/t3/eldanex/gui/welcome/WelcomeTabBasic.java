/*
 * Builds a plain Welcome tab with a vertically centred text that tells the user how to connect and
 * how to turn on the Quickstart page. create first asks the state framework to restore a saved tab
 * through the factory registered for TAB_TYPE. WelcomeTabBasicFactory rebuilds the tab from a
 * context that carries the parent composite.
 */
package t3.eldanex.gui.welcome;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.StatefulFactoryRegistry;
import t3.utils.state.TabContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Basic tab to connect to mongo.
 */
public final class WelcomeTabBasic extends WelcomeTab {

    /**
     * Same string as WelcomeTabBasicFactory.getType(), which lets create find that factory in the
     * registry.
     */
    private static final String TAB_TYPE = "WelcomeTabBasic";

    /**
     * Factory to create Welcome tab for MongoDB.
     *
     * @param parent Parent composite
     * @return the created object
     */
    public static WelcomeTabBasic create(Composite parent) {
        StatefulFactory factory = StatefulFactoryRegistry.getInstance().findFactory(TAB_TYPE);
        TabContext context = new TabContext("parent", parent);

        // A saved state is restored through the registered factory first. Only when that returns
        // null is a fresh tab built here and its initial state recorded.
        WelcomeTabBasic result = (WelcomeTabBasic) Stateful.restore(WelcomeTabBasic.class, factory, context);
        if (result == null) {
            result = new WelcomeTabBasic(parent);
            result.onStateChanged();
        }
        return result;
    }

    /**
     * Lays out a one-column grid of three labels: the empty first and last labels grab spare width
     * and height, so the middle label stays vertically centred as the tab resizes.
     */
    private WelcomeTabBasic(Composite parent) {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.create()
                .columns(1)
                .equalWidth(false)
                .build());

        new Label(this, SWT.NONE)
                .setLayoutData(GridDataBuilder.create()
                        .align(GridData.FILL, GridData.FILL).span(1, 1).grab(true, true).build());

        Label label = new Label(this, SWT.CENTER);
        label.setLayoutData(GridDataBuilder.create()
                .align(GridData.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
        label.setText("Click on the \"Connect\" icon to connect to a database server\n\n"
                + formatHint("quickstart", "Preferences > Online > Enable Quickstart page"));

        new Label(this, SWT.NONE)
                .setLayoutData(GridDataBuilder.create()
                        .align(GridData.FILL, GridData.FILL).span(1, 1).grab(true, true).build());
    }

    /**
     * For example, formatHint("quickstart", "Preferences > Online > Enable Quickstart page")
     * yields "To enable quickstart, go to Preferences > Online > Enable Quickstart page".
     */
    private String formatHint(String featureName, String how) {
        return String.format("To enable %s, go to %s", featureName, how);
    }

    /**
     * Reads the composite that create stores under the "parent" key; that key must hold a
     * Composite, or the cast throws ClassCastException.
     */
    WelcomeTabBasic(WelcomeTabBasicFactory factory, TabContext context) {
        this((Composite) context.get("parent"));
    }

    @Override
    public String getTabType() {
        return TAB_TYPE;
    }

    public final WelcomeTabBasicFactory newFactory() {
        return new WelcomeTabBasicFactory();
    }

    /**
     * Returns a new factory on each call; WelcomeTab.saveState hands it back as the saved state.
     */
    @Override
    public StatefulFactory getFactory() {
        return newFactory();
    }
}
