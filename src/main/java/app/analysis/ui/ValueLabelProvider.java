/*
 * Column label provider that shows the panel's type description of a row, and an empty cell for
 * null.
 */
package app.analysis.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ValueLabelProvider extends ColumnLabelProvider {
   final QueryResultPanel page;

   ValueLabelProvider(QueryResultPanel page) {
      this.page = page;
   }

   @Override
   public String getText(Object element) {
      return element != null ? this.page.describeType(element) : "";
   }
}
