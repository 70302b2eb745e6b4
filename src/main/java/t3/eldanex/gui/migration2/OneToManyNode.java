/*
 * Tree node for a nested join. It shows the one-to-many icon, reports its JoinNode's join, and
 * builds its children through the shared NodeTreeBuilder with itself as their parent.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinNode;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

class OneToManyNode extends DatasetNode {

  final JoinNode node;
  final NodeTreeBuilder builder;

  public OneToManyNode(NodeTreeBuilder builder, DatasetNode parent, JoinNode node) {
    super(builder, parent);
    this.builder = builder;
    this.node = node;
  }

  @Override
  public List createChildren() {
    return builder.buildChildren(this, node);
  }

  @Override
  public Image getIcon() {
    return ImageRegistry.getImage(IconName.OneToMany);
  }

  @Override
  public Join getJoin() {
    return node.getJoin();
  }

}
