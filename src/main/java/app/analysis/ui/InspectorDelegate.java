package app.analysis.ui;

import java.util.Optional;

import org.eclipse.jface.viewers.StructuredSelection;

import app.chart.view.ChoiceDelegate;
import t3.f.analysis.FieldNode;

/**
 * Ties the inspector beside the schema tree to the tree: a node picked in the inspector is
 * selected in the tree, an edited comment refreshes its row, and a value picked in a chart
 * explores the documents holding it.
 */
class InspectorDelegate implements ChoiceDelegate {
   final QueryResultPanel panel;

   InspectorDelegate(QueryResultPanel panel) {
      this.panel = panel;
   }

   @Override
   public void onBegin(FieldNode entity) {
      this.panel.treeViewer.setSelection(new StructuredSelection(entity), true);
      this.panel.summaryBar.showDetails(entity);
   }

   @Override
   public void onItem(FieldNode model, ValueFilter filter) {
      this.panel.exploreNode(model, Optional.of(filter));
   }

   @Override
   public void onEnd(FieldNode entity) {
      this.panel.treeViewer.update(entity, null);
   }

   @Override
   public void activate() {
      this.panel.controller.activate();
   }
}
