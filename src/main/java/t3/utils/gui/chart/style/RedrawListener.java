/*
 * Forwards every change of an observed number to the owning DetailPane's refreshLayout, ignoring
 * the old and new values.
 */
package t3.utils.gui.chart.style;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class RedrawListener implements ChangeListener<Number> {

    final DetailPane owner;

    RedrawListener(DetailPane owner) {
        this.owner = owner;
    }

    @Override
    public void changed(final ObservableValue observable, final Number oldValue, final Number newValue) {
        owner.refreshLayout();
    }
}
