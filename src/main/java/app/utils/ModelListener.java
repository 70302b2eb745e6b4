package app.utils;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ControlledPanel;

/**
 * A view that follows a model (such as the data masking of an import unit): it is told whenever
 * the model changes.
 */
public interface ModelListener extends ControlledPanel {

    /**
     * @param source what changed in the model
     */
    void modelChanged(Object source);

    @Override
    default void onEvent(Object event) {
        modelChanged(event);
    }
}
