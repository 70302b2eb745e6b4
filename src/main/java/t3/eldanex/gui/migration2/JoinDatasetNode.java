package t3.eldanex.gui.migration2;

import org.eclipse.swt.graphics.Image;

import t3.utils.datamodel.Join;
import t3.utils.datamodel.Query;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * The dataset of a join in the tree: the main dataset at the root, or the one a one-to-many node
 * reads.
 */
class JoinDatasetNode extends DatasetNode {

  final Join join;

  JoinDatasetNode(NodeTreeBuilder builder, DatasetNode parent, Join join) {
    super(builder, parent);
    this.join = join;
  }

  @Override
  public Image getIcon() {
    return ImageRegistry.getImage(getRecord() instanceof Query ? IconName.Query : IconName.Table);
  }

  @Override
  public Join getJoin() {
    return join;
  }

  /**
   * Whether this is the model's main dataset, whose table can be chosen.
   */
  boolean isRoot() {
    return builder.nodeContext.isRootJoin(join);
  }
}
