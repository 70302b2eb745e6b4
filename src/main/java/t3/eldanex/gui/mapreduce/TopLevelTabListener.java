package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Selection listener that marks the editor's current tab as the top-level tab and refreshes the
 * editor's tab folder through ScreenUtils.
 */
class TopLevelTabListener extends SelectionAdapter {
  final MapReduceEditor owner;

  TopLevelTabListener(final MapReduceEditor ownerP) {
    super();
    
    this.owner = ownerP;
  }

  @Override
  public void widgetSelected( SelectionEvent selectionEvent ) {
    this.owner.currentTab = TabId.TOP_LEVEL_TAB;
    app.utils.ScreenUtils.refresh( this.owner.tabFolder);
  }
}
