/*
 * Supplies the JFace tree viewer with the schema tree of a saved analysis. The analysis yields one
 * top element, its root field, and each node kind maps to its own child list. Parent lookup and
 * the has-children test are left to the node itself. Any element the provider does not recognise
 * has no children.
 */
package app.analysis.ui;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.f.analysis.ArrayNode;
import t3.f.analysis.DocumentField;
import t3.f.analysis.NumericFieldNode;
import t3.f.analysis.ObjectNode;
import t3.f.analysis.SavedAnalysis;
import t3.f.analysis.FieldNode;

public class SchemaTreeContentProvider implements ITreeContentProvider {
   public SchemaTreeContentProvider() {
   }

   @Override
   public Object[] getChildren(Object element) {
      if (element instanceof DocumentField) {
         DocumentField field = (DocumentField)element;
         // The root skips its type level and lists the fields of its object node directly, and a
         // root without an object node shows nothing. Other fields list their per-type child
         // nodes.
         if (field.isRoot()) {
            ObjectNode objectNode = field.getObjectNode();
            return objectNode == null ? new Object[0] : objectNode.getFields().toArray();
         } else {
            return field.getChildren().toArray();
         }
      } else if (element instanceof ObjectNode) {
         ObjectNode objectNode = (ObjectNode)element;
         return objectNode.getFields().toArray();
      } else if (element instanceof ArrayNode) {
         ArrayNode arrayNode = (ArrayNode)element;
         return arrayNode.getItems().toArray();
      } else {
         // Numeric nodes already return an array, so no conversion is needed here.
         return element instanceof NumericFieldNode ? ((NumericFieldNode)element).getChildren() : new Object[0];
      }
   }

   public Object getParent(Object element) {
      return element instanceof FieldNode ? ((FieldNode)element).getParent() : null;
   }

   @Override
   public boolean hasChildren(Object element) {
      return element instanceof FieldNode ? ((FieldNode)element).hasChildren() : false;
   }

   /**
    * Any input other than a SavedAnalysis shows an empty tree.
    */
   public Object[] getElements(Object input) {
      return (!(input instanceof SavedAnalysis) ? new Object[0] : new Object[]{((SavedAnalysis)input).root});
   }

   public void dispose() {
   }

   public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
   }
}
