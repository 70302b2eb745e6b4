package t3.utils.gui.preferences.dialog.pages;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import app.utils.ApplicationLinks;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Team Sharing page. Team Sharing is set up per shared folder in the Team Sharing view, so this page
 * keeps no preference values; it points to the help on sharing.
 */
public class TasksAction extends FilterablePanel {

    public TasksAction(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(25, 0).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        addEntry(() -> {
            String text = "Team Sharing is set up in the Team Sharing view.";
            Link link = new Link(composite, SWT.WRAP);
            link.setText(text + " <a href=\"" + ApplicationLinks.HELP.getUrl() + "\">Learn more</a>");
            SwtUtils.openLinksInBrowser(link);
            return new Pair<>(text, link);
        });
    }

    /**
     * This page keeps no preference values, so there is nothing to apply or reset.
     */
    @Override
    protected void apply() {
    }

    @Override
    public void resetToDefaults() {
    }
}
