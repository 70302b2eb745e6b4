/*
 * When the breadcrumb's title is clicked, selects the breadcrumb's rootNode in the category tree
 * viewer; if there is no rootNode, the click does nothing.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class TitleClickHandler extends MouseAdapter {
    final BreadcrumbBar owner;

    TitleClickHandler(BreadcrumbBar breadcrumb) {
        this.owner = breadcrumb;
    }

    @Override
    public void mouseDown(MouseEvent mouseevent) {
        if (this.owner.rootNode != null) {
            this.owner.category.treeViewer.setSelection(new StructuredSelection(this.owner.rootNode));
        }
    }
}
