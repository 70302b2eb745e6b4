package t3.eldanex.gui.merge;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocNode;

/**
 * While the local field filter is active, shows only the fields it marked (the matches and their
 * ancestors); otherwise every field.
 */
class LocalFieldFilter extends ViewerFilter {
 final FieldSelectionPage page;

 LocalFieldFilter(FieldSelectionPage page) {
  this.page = page;
 }

 @Override
 public boolean select(Viewer viewer, Object parentElement, Object element) {
  return !page.localFilterActive || ((DocNode) element).getMarked();
 }
}
