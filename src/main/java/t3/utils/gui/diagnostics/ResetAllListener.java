/*
 * Handler for a reset-all button. It asks for confirmation in a dialog with OK and Cancel buttons,
 * and on OK resets AppPreferences and then the page of every node in the PreferencesDialog's
 * preference tree.
 */
package t3.utils.gui.diagnostics;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import t3.utils.preferences.AppPreferences;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.license.profile.CategoryNode;
import t3.utils.widgets.GridLayoutBuilder;

class ResetAllListener extends SelectionAdapter {
    final PreferencesDialog category;

    ResetAllListener(PreferencesDialog category) {
        this.category = category;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        var res = DialogUtils.showDialog(
                Display.getCurrent().getActiveShell(),
                "Reset all to default",
                (Function<Composite, Control>) p -> {
                    var cmp = new Composite(p, SWT.NONE);
                    cmp.setLayout(GridLayoutBuilder
                            .create()
                            .build()
                    );
                    Label lbl = new Label(cmp, SWT.WRAP);
                    lbl.setText("This action will reset all preferences to their default values. Continue?");
                    return cmp;
                },
                4,
                new String[]{"OK", "Cancel"},
                0
        );
        // 0, the index of "OK" in the button labels, is treated as confirmation; any other result
        // does nothing.
        if (res == 0) {
            AppPreferences.getInstance().resetToDefaults();
            // The roots are cast to a set of CategoryNode. pop takes from the head and addAll
            // appends at the tail, so descendants are reset breadth-first and the root's own page
            // last. For root R with children A and B, where A has child A1, the order is A, B, A1,
            // R.
            for (var rootNode : (Set<CategoryNode>) category.prefTree.getRoots()) {
                Deque<CategoryNode> q = new ArrayDeque<>(rootNode.getChildren());
                while (!q.isEmpty()) {
                    CategoryNode node = q
                            .pop();
                    q.addAll(node.getChildren());
                    node
                            .getPage()
                            .resetToDefaults();
                }
                rootNode
                        .getPage()
                        .resetToDefaults();
            }
        }
    }
}
