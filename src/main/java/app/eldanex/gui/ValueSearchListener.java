/*
 * Hides any toolbar tooltip, logs a toolbar icon click under the value search feature id, then
 * opens value search in the shared app window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

class ValueSearchListener extends SelectionAdapter {
  ValueSearchListener() {
    super();
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    GlobalToolbarHost.hideTooltip();
    Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.VALUE_SEARCH.getId());
    GlobalToolbarHost.appWindow.openValueSearch();
  }
}
