/*
 * Column label provider that shows a FieldNode's ratio as formatted by TextUtils, and an empty
 * cell for any other row object.
 */
package app.analysis.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.f.analysis.FieldNode;
import app.utils.TextUtils;

class AnalysisTypeLabelProvider extends ColumnLabelProvider {
   final QueryResultPanel page;

   AnalysisTypeLabelProvider(QueryResultPanel page) {
      this.page = page;
   }

   @Override
   public String getText(Object element) {
      return element instanceof FieldNode ? TextUtils.format(((FieldNode)element).getRatio()) : "";
   }
}
