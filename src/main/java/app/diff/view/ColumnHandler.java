package app.diff.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import app.utils.document.DiffStatus;
import app.utils.document.DocNode;
import app.utils.document.DocumentColours;
import t3.utils.gui.theming.Theme;

/**
 * Colours the rows of one compare tree by their difference status, as the layout asks, marks the
 * match fields and the fields left out of the comparison (as the view's configuration names them),
 * and gives the tree's header its menu.
 */
class ColumnHandler {

    final CompareTreePanel view;
    final BaseCompareView owner;
    final ColumnSpec layout;

    ColumnHandler(CompareTreePanel view, BaseCompareView owner, ColumnSpec layout) {
        this.view = view;
        this.owner = owner;
        this.layout = layout;
    }

    /** The background of the row of the node; null for the tree's own. */
    Color getBackground(DocNode node) {
        if (owner.ignoredFields.containsPath(node.getPath())) {
            return Theme.color("tertiary-background", Theme.color("dcs-field-excluded-background",
                    Display.getCurrent().getSystemColor(SWT.COLOR_GRAY)));
        }
        DiffStatus status = node.getMatchMode();
        switch (status) {
        case DIFFERING:
        case DIFFERING_SOURCE_SIDE:
        case DIFFERING_TARGET_SIDE:
            return layout.has(ColumnSpec.DIFFERING) ? DocumentColours.differingColour : null;
        case SOURCE_ONLY:
        case SOURCE_ONLY_SOURCE_SIDE:
        case SOURCE_ONLY_TARGET_SIDE:
            return layout.has(ColumnSpec.SOURCE_ONLY) ? DocumentColours.sourceOnlyColour : null;
        case TARGET_ONLY:
        case TARGET_ONLY_SOURCE_SIDE:
        case TARGET_ONLY_TARGET_SIDE:
            return layout.has(ColumnSpec.TARGET_ONLY) ? DocumentColours.targetOnlyColour : null;
        default:
            return layout.has(ColumnSpec.NO_DIFF)
                    ? Theme.color("secondary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE))
                    : null;
        }
    }

    /** The text colour of the row of the node; null for the tree's own. */
    Color getForeground(DocNode node) {
        if (layout.has(ColumnSpec.MATCH_FIELDS) && owner.matchFields.containsPath(node.getPath())) {
            return Theme.color("dcs-match-field-text", Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
        }
        return null;
    }

    /** The menu of the tree's header: collapse all rows, or show the target documents. */
    void createHeaderMenu(Tree tree) {
        Menu menu = new Menu(tree);
        MenuItem collapse = new MenuItem(menu, SWT.PUSH);
        collapse.setText("Collapse All");
        collapse.addSelectionListener(new CollapseAllListener(this));
        MenuItem target = new MenuItem(menu, SWT.PUSH);
        target.setText("Show Target Documents");
        target.addSelectionListener(new SelectTargetListener(this));
        tree.setMenu(menu);
    }
}
