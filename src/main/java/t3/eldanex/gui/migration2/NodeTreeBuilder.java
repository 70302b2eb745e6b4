/*
 * Turns a DataModel's join tree into display nodes one level at a time. buildNodes sets the shared
 * nodeContext and relationMode for the model and returns the root level with a null parent. Deeper
 * levels come from OneToManyNode calling buildChildren with itself as parent. Every node receives
 * this builder, so all nodes share the state that buildNodes sets.
 */
package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.ModelNode;
import t3.utils.model.NodeContext;
import t3.utils.datamodel.UnionNode;
import t3.utils.ak.errors.ErrorReport;
import t3.utils.ak.errors.ReportFactory;

class NodeTreeBuilder {

  final DataModel source;

  NodeContext nodeContext;
  ErrorReport relationMode;
  Join currentJoin;
  private ReportFactory relationResolver;

  public NodeTreeBuilder(DataModel source, ReportFactory relationResolver) {
    this.source = source;
    this.relationResolver = relationResolver;
  }

  public List buildNodes() {
    if (source.getRoot() == null) {
      // A model without a root yields an empty list and leaves nodeContext and relationMode unset.
      return Collections.emptyList();
    }
    nodeContext = new NodeContext(source);
    relationMode = relationResolver.get(source);
    return buildChildren(null, source.getRoot());
  }

  /**
   * Order is fixed: one JoinDatasetNode for the join, then one RecordNode per join condition, then
   * one OneToManyNode per leaf.
   */
  final List buildChildren(DatasetNode parent, JoinNode node) {
    Join join = node.getJoin();

    List<DatasetNode> result = new ArrayList<>();
    result.add(new JoinDatasetNode(this, parent, join));
    for (JoinCondition jc : join.getConditions()) {
      result.add(new RecordNode(this, parent, join, jc));
    }
    // A JoinNode child gives one leaf, a UnionNode child is flattened into all the JoinNodes
    // beneath it, and any other child gives none.
    List<JoinNode> leaves;
    if (node.getChild() instanceof JoinNode) {
      leaves = Collections.singletonList((JoinNode) node.getChild());
    } else if (node.getChild() instanceof UnionNode) {
      leaves = collectLeafFields((UnionNode) node.getChild());
    } else {
      leaves = Collections.emptyList();
    }
    for (JoinNode leaf : leaves) {
      result.add(new OneToManyNode(this, parent, leaf));
    }
    return result;
  }

  /**
   * Walks fields depth-first in their order. For example, with field A as a JoinNode and field B
   * as a union of JoinNode C and some other node, the result is A then C.
   */
  private static List<JoinNode> collectLeafFields(UnionNode node) {
    List<JoinNode> result = new ArrayList<>();
    for (Pair child : node.getFields()) {
      ModelNode n = (ModelNode) child.getValue();
      if (n instanceof JoinNode) {
        result.add((JoinNode) n);
      } else if (n instanceof UnionNode) {
        result.addAll(collectLeafFields((UnionNode) n));
      }
    }
    return result;
  }

}
