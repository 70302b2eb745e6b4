/*
 * Label provider that shows each CategoryNode by its name, in bold for nodes without a parent and
 * in the regular default font for nested ones.
 */
package t3.utils.gui.diagnostics;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Font;

import t3.utils.gui.license.profile.CategoryNode;

class NodeLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(Object element) {
        // Uses getName, unlike the breadcrumb bar, which shows getDisplayString.
        return ((CategoryNode) element).getName();
    }

    @Override
    public Font getFont(Object element) {
        CategoryNode e = (CategoryNode) element;
        if (e.hasParent()) {
            return JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
        }
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }
}
