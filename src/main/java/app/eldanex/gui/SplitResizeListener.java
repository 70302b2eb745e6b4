/*
 * On each resize of the watched control, re-lays out the collection tab, then saves the sash
 * weights and sizes the side helper to match.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.query.VisualQueryBuilder;
import t3.utils.widgets.SwtUtils;

class SplitResizeListener extends ControlAdapter {
    
    final CollectionTab layoutHolder;

    SplitResizeListener(CollectionTab aHolder) {
        layoutHolder = aHolder;
    }

    public void controlResized(ControlEvent evt) {
        layoutHolder.refreshLayout();
        
        // Reading weights from a disposed SWT widget throws, so saving and resizing are skipped
        // once the sash is gone.
        if (!layoutHolder.sash.isDisposed()) {
            VisualQueryBuilder.saveSashWeights(layoutHolder.log, layoutHolder.sash.getWeights());
            // The helper's width is taken from the second weight, index 1, and is set only while
            // the helper is not hidden.
            if (!SwtUtils.isHidden(layoutHolder.aiHelper))
                layoutHolder.aiHelper.setWidth(layoutHolder.sash.getWeights()[1]);
        }
    }

}
