package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.reschema.model.CollectionRootNode;
import t3.eldanex.gui.reschema.model.DataNode;
import t3.eldanex.gui.reschema.model.ExpressionNode;

// ColumnLabelProvider
class NodeLabelProvider extends ColumnLabelProvider
{
  final ReschemaEditor owner;

  NodeLabelProvider(ReschemaEditor owner)
  { super();
    this.owner = owner;
  }

  /**
   * CollectionRootNode is tested before the DataNode cast, so it must stay first. Any other element
   * must be a DataNode.
   */
  public String getText(Object element)
  { if ( element instanceof CollectionRootNode )
        { return "Unwind " + ((CollectionRootNode) element).getSourceField() + " into extractedValue";
        }
    if ( (element instanceof ExpressionNode)
          && ((ExpressionNode) element).isFlattened()
        )
        { String name = ((ExpressionNode) element).getLabel();
          // Example: label "city" gives "extractedValue.city"; an empty label gives
          // "extractedValue".
          return "extractedValue" + (name.isEmpty() ? "" : "." + name);
        }
    return ((DataNode) element).getLabel();
  }
}
