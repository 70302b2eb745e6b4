/*
 * Runs the collection tab's query when Return is traversed in a condition's value text, unless
 * that condition's value editor reports an error; install attaches one listener to the given Text.
 */
package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Text;

/**
 * Enter in the text of a condition's value runs the query.
 */
class RunOnEnterListener implements TraverseListener {
  final QueryCondition condition;

  RunOnEnterListener(QueryCondition condition) {
    this.condition = condition;
  }

  static void install(Text text, QueryCondition condition) {
    text.addTraverseListener(new RunOnEnterListener(condition));
  }

  @Override
  public void keyTraversed(TraverseEvent e) {
    // An invalid value blocks the run, and the traverse event itself is left unchanged.
    if (e.detail == SWT.TRAVERSE_RETURN && !condition.hasInvalidChild()) {
      condition.getGroup().getCallbacks().runQuery();
    }
  }
}
