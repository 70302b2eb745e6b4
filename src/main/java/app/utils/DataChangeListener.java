package app.utils;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ControlledPanel;

/**
 * A view that follows a model (such as the data masking of an import unit): it is told whenever
 * the model's data changes.
 */
public interface DataChangeListener extends ControlledPanel {

    void onDataChanged(Object data);

    @Override
    default void onEvent(Object event) {
        onDataChanged(event);
    }
}
