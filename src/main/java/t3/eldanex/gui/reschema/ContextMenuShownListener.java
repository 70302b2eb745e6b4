/*
 * Recomputes which context-menu entries of the target tree are enabled each time the menu is
 * shown, based on the viewer's current selection. The constructor only stores the editor and the
 * fifteen menu items. menuShown reads owner.targetViewer's selection and sorts it into three
 * cases: empty, several elements, or one element. It then sets each item's enabled flag for that
 * case. Move depends on the editor having more than one target, and move up and move down depend
 * on where the selected nodes sit among their siblings. Undo and redo are refreshed in every case
 * from owner.undoHistory.
 */
package t3.eldanex.gui.reschema;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.eldanex.gui.reschema.model.DataNode;
import t3.eldanex.gui.reschema.model.ExpressionNode;
import t3.eldanex.gui.reschema.model.FieldGroup;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;

class ContextMenuShownListener extends MenuAdapter
{ final ReschemaEditor owner;
  /**
   * Menu items whose enabled state menuShown sets; the constructor receives them, and this class
   * never creates or disposes them.
   */
  final AcceleratorMenuItem cutItem;
  final AcceleratorMenuItem renameItem;
  final AcceleratorMenuItem openItem;
  final AcceleratorMenuItem duplicateItem;
  final AcceleratorMenuItem addItem;
  final AcceleratorMenuItem removeItem;
  final AcceleratorMenuItem moveItem;
  final AcceleratorMenuItem copyItem;
  final AcceleratorMenuItem moveUpItem;
  final AcceleratorMenuItem moveDownItem;
  final AcceleratorMenuItem exportItem;
  final AcceleratorMenuItem importItem;
  final AcceleratorMenuItem propertiesItem;
  final AcceleratorMenuItem undoItem;
  final AcceleratorMenuItem redoItem;

  ContextMenuShownListener(ReschemaEditor owner,
                            AcceleratorMenuItem cutItem,
                            AcceleratorMenuItem renameItem,
                            AcceleratorMenuItem openItem,
                            AcceleratorMenuItem duplicateItem,
                            AcceleratorMenuItem addItem,
                            AcceleratorMenuItem removeItem,
                            AcceleratorMenuItem moveItem,
                            AcceleratorMenuItem copyItem,
                            AcceleratorMenuItem moveUpItem,
                            AcceleratorMenuItem moveDownItem,
                            AcceleratorMenuItem exportItem,
                            AcceleratorMenuItem importItem,
                            AcceleratorMenuItem propertiesItem,
                            AcceleratorMenuItem undoItem,
                            AcceleratorMenuItem redoItem)
  { super();
    this.owner = owner;
    this.cutItem = cutItem;
    this.renameItem = renameItem;
    this.openItem = openItem;
    this.duplicateItem = duplicateItem;
    this.addItem = addItem;
    this.removeItem = removeItem;
    this.moveItem = moveItem;
    this.copyItem = copyItem;
    this.moveUpItem = moveUpItem;
    this.moveDownItem = moveDownItem;
    this.exportItem = exportItem;
    this.importItem = importItem;
    this.propertiesItem = propertiesItem;
    this.undoItem = undoItem;
    this.redoItem = redoItem;
  }

  /**
   * Runs on each showing of the menu, so the items reflect the selection and history at the moment
   * the menu opens rather than when it was built.
   */
  public void menuShown(MenuEvent event)
  { IStructuredSelection selection = owner.targetViewer.getStructuredSelection();
    // An empty selection disables every selection-dependent item; undo and redo are handled after
    // the three branches.
    if ( selection.isEmpty() )
       { this.cutItem.setEnabled(false);
         this.renameItem.setEnabled(false);
         this.openItem.setEnabled(false);
         this.duplicateItem.setEnabled(false);
         this.addItem.setEnabled(false);
         this.removeItem.setEnabled(false);
         this.moveItem.setEnabled(false);
         this.copyItem.setEnabled(false);
         this.moveUpItem.setEnabled(false);
         this.moveDownItem.setEnabled(false);
         this.exportItem.setEnabled(false);
         this.importItem.setEnabled(false);
         this.propertiesItem.setEnabled(false);
       }
    else
    if ( selection.size() > 1 )
       { // Multiple fields are selected; check that they share one parent and find their index range
         // mixed becomes true as soon as an item is a FieldGroup or has a parent different from
         // the first item's parent, and the loop stops there.
         boolean mixed = false;
         DataNode commonParent = null;
         // -1 means no index has been recorded yet, because valid child positions are zero or
         // more.
         int lowestIndex = -1;
         int highestIndex = -1;
         for ( Object item : selection.toList() )
             { if ( item instanceof FieldGroup )
                  { mixed = true;
                    break;
                  }
               // Any item that is not a FieldGroup is cast to DataNode, so the selection must hold
               // only DataNode instances.
               DataNode childNode = (DataNode) item;
               if ( commonParent == null )
                  { commonParent = childNode.getParent();
                  }
               else
               if ( childNode.getParent() != commonParent )
                  { mixed = true;
                    break;
                  }
               // Position among the parent's children. For example, selecting children 3, 1 and 4
               // gives low and high 3 at first, then low 1, then high 4.
               int index = childNode.getParent().getChildren().indexOf(childNode);
               if ( lowestIndex == - 1 )
                  { lowestIndex = index;
                    highestIndex = index;
                  }
               else
               if ( index < lowestIndex )
                  { lowestIndex = index;
                  }
               else
               if ( index > highestIndex )
                  { highestIndex = index;
                  }
             }
         // A selection that includes a FieldGroup or spans several parents allows only move, and
         // only when the editor has more than one target.
         if ( mixed )
            { this.cutItem.setEnabled(false);
              this.renameItem.setEnabled(false);
              this.openItem.setEnabled(false);
              this.duplicateItem.setEnabled(false);
              this.addItem.setEnabled(false);
              this.removeItem.setEnabled(false);
              this.moveItem.setEnabled(owner.targets.size() > 1);
              this.copyItem.setEnabled(false);
              this.moveUpItem.setEnabled(false);
              this.moveDownItem.setEnabled(false);
              this.exportItem.setEnabled(false);
              this.importItem.setEnabled(false);
              this.propertiesItem.setEnabled(false);
            }
         else
            { this.cutItem.setEnabled(false);
              this.renameItem.setEnabled(false);
              this.openItem.setEnabled(false);
              this.duplicateItem.setEnabled(false);
              this.addItem.setEnabled(true);
              this.removeItem.setEnabled(false);
              this.moveItem.setEnabled(owner.targets.size() > 1);
              this.copyItem.setEnabled(false);
              // For example, with five siblings, lowestIndex 1 and highestIndex 4: up is enabled
              // because 1 > 0, and down is disabled because 4 is not < 4.
              this.moveUpItem.setEnabled(lowestIndex > 0);
              this.moveDownItem.setEnabled(highestIndex < commonParent.getChildren().size() - 1);
              this.exportItem.setEnabled(false);
              this.importItem.setEnabled(false);
              this.propertiesItem.setEnabled(false);
            }
       }
    else
       { DataNode selectedNode = (DataNode) selection.getFirstElement();
         DataNode parentNode = selectedNode.getParent();
         List siblings = new ArrayList<>();
         if ( parentNode != null )
            { siblings = parentNode.getChildren();
            }
         // A single FieldGroup allows only open, add and move, and move needs more than one
         // target.
         if ( selectedNode instanceof FieldGroup )
            { this.cutItem.setEnabled(false);
              this.renameItem.setEnabled(false);
              this.openItem.setEnabled(true);
              this.duplicateItem.setEnabled(false);
              this.addItem.setEnabled(true);
              this.removeItem.setEnabled(false);
              this.moveItem.setEnabled(owner.targets.size() > 1);
              this.copyItem.setEnabled(false);
              this.moveUpItem.setEnabled(false);
              this.moveDownItem.setEnabled(false);
              this.exportItem.setEnabled(false);
              this.importItem.setEnabled(false);
              this.propertiesItem.setEnabled(false);
            }
         else
         if ( selectedNode.getName().equals("_id") )
            { this.cutItem.setEnabled(false);
              this.renameItem.setEnabled(false);
              this.openItem.setEnabled(true);
              this.duplicateItem.setEnabled(false);
              this.addItem.setEnabled(false);
              this.removeItem.setEnabled(false);
              this.moveItem.setEnabled(owner.targets.size() > 1);
              this.copyItem.setEnabled(false);
              this.moveUpItem.setEnabled(false);
              this.moveDownItem.setEnabled(false);
              this.exportItem.setEnabled(false);
              this.importItem.setEnabled(false);
              this.propertiesItem.setEnabled(false);
            }
         else
            { if ( selectedNode instanceof ExpressionNode )
                 { ExpressionNode expressionNode = (ExpressionNode) selectedNode;
                   this.cutItem.setEnabled(!expressionNode.isFlattened());
                   // Rename also requires a label that is neither null nor empty.
                   this.renameItem.setEnabled(!expressionNode.isFlattened() && !Strings.isNullOrEmpty(selectedNode.getLabel()));
                   // Remove is offered only for a multivalued expression.
                   this.removeItem.setEnabled(!expressionNode.isFlattened() && expressionNode.isMultiValued());
                   this.copyItem.setEnabled(!expressionNode.isFlattened());
                   // Import needs a previous sibling, so indexOf must be greater than 0; this
                   // excludes the first child (0) and a parentless node (-1).
                   this.importItem.setEnabled(!((ExpressionNode) selectedNode).isFlattened() && siblings.indexOf(selectedNode) > 0);
                   // Export is disabled when the parent is a FieldGroup.
                   this.exportItem.setEnabled(!expressionNode.isFlattened() && !(selectedNode.getParent() instanceof FieldGroup));
                   this.propertiesItem.setEnabled(!expressionNode.isFlattened());
                   this.moveItem.setEnabled(!expressionNode.isFlattened() && owner.targets.size() > 1);
                 }
              else
                 { this.cutItem.setEnabled(false);
                   this.renameItem.setEnabled(false);
                   this.removeItem.setEnabled(false);
                   this.copyItem.setEnabled(false);
                   this.importItem.setEnabled(false);
                   this.exportItem.setEnabled(!(selectedNode.getParent() instanceof FieldGroup));
                   this.propertiesItem.setEnabled(selectedNode.isContainer() || selectedNode.isMultiValued());
                   this.moveItem.setEnabled(owner.targets.size() > 1);
                 }
              // These settings apply to every single node that is neither a FieldGroup nor _id,
              // whichever of the two branches above ran.
              this.openItem.setEnabled(true);
              // Duplicate needs a parent that is not a container, so neither a root node nor a
              // container's child can be duplicated.
              this.duplicateItem.setEnabled(parentNode != null && !parentNode.isContainer());
              this.addItem.setEnabled(true);
              // With three siblings, the node at index 0 can only move down, the node at index 2
              // can only move up, and the node at index 1 can move both ways.
              this.moveUpItem.setEnabled(siblings.indexOf(selectedNode) > 0);
              this.moveDownItem.setEnabled(siblings.indexOf(selectedNode) < siblings.size() - 1);
            }
       }
    // Update the undo and redo items
    ShortcutBinder.applyAccelerator(this.undoItem, CommandId.GENERAL_UNDO);
    this.undoItem.setEnabled(owner.undoHistory.canUndo());
    ShortcutBinder.applyAccelerator(this.redoItem, CommandId.GENERAL_REDO);
    this.redoItem.setEnabled(owner.undoHistory.canRedo());
  }
}
