/*
 * Selection listener built with a comparison set, the current shell and a comparison runner, which
 * are kept in private fields set by its constructor.
 */
package app.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Shell;

public class ToolbarActionListener extends SelectionAdapter {

    private ComparisonSet owner;

    /**
     * Current shell
     */
    private Shell shell;
    private ComparisonRunner controller;

    public ToolbarActionListener(ComparisonSet owner, Shell shell, ComparisonRunner controller) {
        this.owner = owner;
        this.shell = shell;
        this.controller = controller;
    }

}
