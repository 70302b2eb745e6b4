/*
 * When the breadcrumb's description is clicked, selects the breadcrumb's parentNode in the
 * category tree viewer; if there is no parentNode, the click does nothing.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DescriptionClickHandler extends MouseAdapter {
    final BreadcrumbBar owner;

    DescriptionClickHandler(BreadcrumbBar breadcrumb) {
        this.owner = breadcrumb;
    }

    @Override
    public void mouseDown(MouseEvent mouseevent) {
        if (this.owner.parentNode != null) {
            this.owner.category.treeViewer.setSelection(new StructuredSelection(this.owner.parentNode));
        }
    }
}
