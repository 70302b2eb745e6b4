package app.utils;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ControlledPanel;

/**
 * A view that follows a model (such as the data masking of an import source): it is refreshed
 * whenever the model changes.
 */
public interface TabEventListener extends ControlledPanel {

    void refreshAll(Object source);

    @Override
    default void onEvent(Object event) {
        refreshAll(event);
    }
}
