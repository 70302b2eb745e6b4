package t3.utils.export.columns;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * While the field filter holds text, shows only the entries it marked (matches and their
 * ancestors).
 */
class FieldFilter extends ViewerFilter {
    final FieldSelectionPanel owner;

    FieldFilter(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return !owner.filterActive || ((FieldTreeEntry) element).isMarked();
    }
}
