package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double click on a section title of the builder shows or hides the type labels of the value
 * editors.
 */
class TitleClickListener extends MouseAdapter {
  final VisualQueryBuilder owner;

  TitleClickListener(VisualQueryBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    VisualQueryBuilder.toggleTypeLabel();
    owner.getFilterPanel().resetEditors();
  }
}
