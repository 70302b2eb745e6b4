/*
 * Adapts a find bar to Searchable: a filter is active while the bar has search text, and that find
 * text is the filter text.
 */
package app.query.tree;

import app.utils.gui.FindReplaceBar;

class ResourceLabelAdapter implements Searchable {

   final FindReplaceBar label;
   final SharingTreeProvider owner;

   ResourceLabelAdapter( SharingTreeProvider owner, FindReplaceBar label ) {
      this.owner = owner;
      this.label = label;
   }

   @Override
   public boolean hasFilter() {
      return label.hasSearchText();
   }

   @Override
   public String getFilterText() {
      return label.getFindText();
   }
}
