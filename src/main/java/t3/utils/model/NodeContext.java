package t3.utils.model;

import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;

/**
 * What the nodes of one datasets tree share: the data model they were built from.
 */
public class NodeContext {

  private final DataModel model;

  public NodeContext(DataModel model) {
    this.model = model;
  }

  /**
   * Whether the join is the model's root join (the main dataset), compared by identity.
   */
  public boolean isRootJoin(Join join) {
    return model.getRoot() != null && model.getRoot().getJoin() == join;
  }
}
