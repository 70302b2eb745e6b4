package t3.eldanex.gui.welcome;

import org.eclipse.swt.widgets.Composite;

import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.state.StatefulFactory;

/**
 * Base class for Welcome View.
 */
public abstract class WelcomeTab extends AbstractTabContent {

    protected WelcomeTab(Composite parent, int style) {
        super(parent, style);

    }

    @Override
    public boolean setFocus() {
        super.setFocus();
        // Always reports that focus was taken, whatever the superclass call returned.
        return true;
    }

    @Override
    public boolean isDuplicable() {
        return false;
    }

    /**
     * A welcome tab keeps no values: its saved state is its factory, which builds it again when the
     * session is restored.
     */
    @Override
    public StatefulFactory saveState() {
        return getFactory();
    }

    /**
     * Empty hooks, so subclasses override only the ones they need.
     */
    public void onShow() {
    }

    public void onHide() {
    }

    public void onRefresh() {
    }
}
