/*
 * Selection listener that calls select with CompareSide.TARGET on the view held by its column
 * handler each time its widget is selected.
 */
package app.diff.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.compare.CompareSide;

class SelectTargetListener extends SelectionAdapter {
    final ColumnHandler handler;

    SelectTargetListener(ColumnHandler handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        handler.view.select(CompareSide.TARGET);
    }

}
