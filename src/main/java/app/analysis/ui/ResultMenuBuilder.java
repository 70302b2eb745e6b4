/*
 * Rebuilds the result tree's context menu each time it opens, from the node in the first selected
 * row. It disposes the previous items, then adds an edit-comment entry, a separator and explore
 * entries that depend on the node's kind. Each entry is wired to a listener that holds this
 * builder and the node it acts on. Nothing is rebuilt while the panel has no analysis loaded.
 */
package app.analysis.ui;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

import t3.f.analysis.ArrayNode;
import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;
import t3.f.analysis.TypedFieldNode;
import app.utils.document.FieldType;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class ResultMenuBuilder extends MenuAdapter {
   final QueryResultPanel panel;

   ResultMenuBuilder(QueryResultPanel panel) {
      this.panel = panel;
   }

   @Override
   public void menuShown(MenuEvent event) {
      // With no analysis loaded, the menu is left as it is.
      if (this.panel.queryResult == null) {
         return;
      }

      // Old items are disposed first so entries never pile up across openings. An empty selection,
      // or selected data that is not a node, then leaves the menu empty.
      MenuItem[] items = this.panel.contextMenu.getItems();

      for(int i = 0; i < items.length; ++i) {
         items[i].dispose();
      }

      TreeItem[] selection = this.panel.resultTree.getSelection();
      if (selection != null && selection.length >= 1) {
         Object data = selection[0].getData();
         if (!(data instanceof FieldNode)) {
            return;
         }

         MenuItem editItem = new MenuItem(this.panel.contextMenu, SWT.NONE);
         editItem.setText("Edit Comment (see right pane after clicking)");
         editItem.setImage(ImageRegistry.get(IconName.Edit));
         editItem.addSelectionListener(new ItemActionListener(this, data));
         new MenuItem(this.panel.contextMenu, SWT.SEPARATOR);
         MenuItem exploreItem;
         // Kinds are tested in this order, so a node that is an ArrayNode gets the array entries
         // even if it would also match a later type.
         if (data instanceof ArrayNode) {
            ArrayNode arrayNode = (ArrayNode)data;
            exploreItem = new MenuItem(this.panel.contextMenu, SWT.NONE);
            exploreItem.setText("Explore documents with selected field of type " + FieldType.ARRAY.toString());
            exploreItem.setImage(ImageRegistry.get(IconName.InTableSearch));
            exploreItem.addSelectionListener(new FieldTypeListener(this, data));
            // Adds one extra entry for each element type recorded in the array's summary field.
            // For example, an array seen holding strings and numbers gets two entries that begin
            // with elements of type.
            Iterator elementTypes = arrayNode.getSummaryField().getChildren().iterator();

            while(elementTypes.hasNext()) {
               TypedFieldNode elementType = (TypedFieldNode)elementTypes.next();
               MenuItem elementItem = new MenuItem(this.panel.contextMenu, SWT.NONE);
               elementItem.setText("... with elements of type " + elementType.getType().toString());
               elementItem.setImage(ImageRegistry.get(IconName.Blank));
               elementItem.addSelectionListener(new FieldTypeListener(this, elementType));
            }
         } else if (data instanceof DocumentField) {
            exploreItem = new MenuItem(this.panel.contextMenu, SWT.NONE);
            exploreItem.setText("Explore documents containing selected field");
            exploreItem.setImage(ImageRegistry.get(IconName.InTableSearch));
            exploreItem.addSelectionListener(new FieldTypeListener(this, data));
            // The not-containing entry uses an AcceleratorMenuItem with its own listener instead
            // of FieldTypeListener.
            AcceleratorMenuItem notContainingItem = new AcceleratorMenuItem(this.panel.contextMenu, 0);
            notContainingItem.setText("Explore documents not containing selected field");
            notContainingItem.setImage(ImageRegistry.get(IconName.InTableSearch));
            notContainingItem.applyIcon();
            notContainingItem.addSelectionListener(new SelectItemListener(this, data));
            Collection types = ((DocumentField)data).getChildren();
            // Per-type entries are added only when the field was seen with more than one type;
            // with one type or none, no entries are added.
            if (types.size() > 1) {
               Iterator typeIterator = types.iterator();

               while(typeIterator.hasNext()) {
                  TypedFieldNode typeNode = (TypedFieldNode)typeIterator.next();
                  MenuItem typeItem = new MenuItem(this.panel.contextMenu, SWT.NONE);
                  typeItem.setText("... of type " + typeNode.getType().toString());
                  typeItem.setImage(ImageRegistry.get(IconName.Blank));
                  typeItem.addSelectionListener(new FieldTypeListener(this, typeNode));
               }
            }
         } else if (data instanceof TypedFieldNode) {
            // A typed node gets a single entry for its own type.
            TypedFieldNode fieldNode = (TypedFieldNode)data;
            exploreItem = new MenuItem(this.panel.contextMenu, SWT.NONE);
            exploreItem.setText("Explore documents with selected field of type " + fieldNode.getType().toString());
            exploreItem.setImage(ImageRegistry.get(IconName.Blank));
            exploreItem.addSelectionListener(new FieldTypeListener(this, fieldNode));
         }

      } else {
         return;
      }
   }
}
