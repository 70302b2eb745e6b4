/*
 * Forwards every selection of the widget it listens to to the held comparison control's
 * exportDifferences; the event itself is never read.
 */
package t3.datacompare.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the CSV export of the comparison's differences.
 */
class ExportDifferencesListener extends SelectionAdapter {

    final ComparisonControl control;

    ExportDifferencesListener(ComparisonControl control) {
        this.control = control;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        control.exportDifferences();
    }
}
