package t3.eldanex.gui.intellishell.script;

import org.eclipse.swt.widgets.Composite;

/**
 * The body of the overview tab of an IntelliShell script tab, hosting the unit table.
 */
class OverviewBody extends Composite {

    OverviewBody(IntelliShellScriptTab o, Composite parent, int style) {
        super(parent, style);
        owner = o;
    }

    final IntelliShellScriptTab owner;
}
