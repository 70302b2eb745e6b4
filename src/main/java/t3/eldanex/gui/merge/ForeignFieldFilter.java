package t3.eldanex.gui.merge;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocNode;

/**
 * While the foreign field filter is active, shows only the fields it marked (the matches and their
 * ancestors); otherwise every field.
 */
class ForeignFieldFilter extends ViewerFilter {
 final FieldSelectionPage page;

 ForeignFieldFilter(FieldSelectionPage page) {
  this.page = page;
 }

 @Override
 public boolean select(Viewer viewer, Object parentElement, Object element) {
  return !page.foreignFilterActive || ((DocNode) element).getMarked();
 }
}
