/*
 * Switches the host to its results tab and then refreshes it.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

class ShowResultsTabListener extends SelectionAdapter {
  final AggregationHost host;
  
  ShowResultsTabListener(AggregationHost host) {
    this.host = host;
  }

  @Override
  public void widgetSelected(SelectionEvent sel) {
    // Switch to the results tab
    host.selectedTab = TabId.RESULTS_TAB;
    // selectedTab must be set before showSelectedTab, which reads it; refresh comes last so the
    // newly shown tab gets current data.
    host.showSelectedTab();
    host.refresh();
  }
}
