/*
 * Supplies the first column's text and icon for the result tree. Text is the element's string form
 * passed through InspectorPanel.shorten, or an empty string for null. Icons follow the node kind:
 * root fields get a collection icon chosen by asking the panel about that collection, typed nodes
 * get the icon for their own type, and every other element, including non-root fields, gets no
 * icon.
 */
package app.analysis.ui;

import javafx.util.Pair;

import org.eclipse.swt.graphics.Image;

import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;
import t3.f.analysis.TypedFieldNode;
import app.chart.view.InspectorPanel;
import app.utils.docsview.DocumentLabelProvider;
import app.utils.document.FieldType;

class FieldLabelProvider extends DocumentLabelProvider {
   final QueryResultPanel panel;

   FieldLabelProvider(QueryResultPanel panel) {
      this.panel = panel;
   }

   @Override
   public String getText(Object element) {
      return element != null ? InspectorPanel.shorten(element.toString()) : "";
   }

   @Override
   public Image getImage(Object element) {
      if (element instanceof DocumentField) {
         DocumentField field = (DocumentField)element;
         if (field.isRoot()) {
            // The name parts are passed on as database and collection. Timeseries is tested before
            // clustered, and a null answer, which the panel gives when there is no connection,
            // counts as no, so without a connection the plain collection icon is shown.
            Pair nameParts = field.getNameParts();
            Boolean timeseries = this.panel.isTimeseriesCollection((String)nameParts.getKey(), (String)nameParts.getValue());
            if (Boolean.TRUE.equals(timeseries)) {
               return this.imageFor(FieldType.TIMESERIES_COLLECTION);
            }

            Boolean clustered = this.panel.isClusteredCollection((String)nameParts.getKey(), (String)nameParts.getValue());
            if (Boolean.TRUE.equals(clustered)) {
               return this.imageFor(FieldType.CLUSTERED_COLLECTION);
            }

            return this.imageFor(FieldType.COLLECTION);
         }
      } else if (element instanceof TypedFieldNode) {
         TypedFieldNode fieldNode = (TypedFieldNode)element;
         return this.imageFor(fieldNode.getType());
      }

      return null;
   }
}
