/*
 * Focus listener that sets the main tab's current tab to STAGES whenever an output option control
 * gains focus.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class OutputOptionsFocusListener extends FocusAdapter {

  final MapReduceOptionsTab optionsTab;

  OutputOptionsFocusListener(MapReduceOptionsTab optionsTabP ) {
    super();
    this.optionsTab = optionsTabP;
  }

  @Override
  public void focusGained( FocusEvent e ) {
    this.optionsTab.mainTab.currentTab = TabId.STAGES;
  }
}
