/*
 * Toolbar selection handler that hides the global toolbar tooltip, records the schema icon click
 * in analytics, then shows the schema view in the shared application window.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FeatureRegistry;
import t3.utils.analytics.Analytics;

class SchemaToolbarListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
        GlobalToolbarHost.hideTooltip();
        Analytics.INSTANCE.logClickOnToolbarIcon(FeatureRegistry.SCHEMA.getId());
        GlobalToolbarHost.appWindow.showSchema();
    }
}
