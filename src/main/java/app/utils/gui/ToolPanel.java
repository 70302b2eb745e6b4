/*
 * Defines the operations a tool panel offers: adding and showing items, enabled and busy state,
 * saving, closing and title handling. Optional operations have no-op defaults.
 */
package app.utils.gui;

import org.eclipse.swt.widgets.Menu;

public interface ToolPanel {

    void setEnabledState(boolean enabled, boolean lock);

    int addItem(String name, boolean enabled, boolean defaultShown);

    void refreshView();

    boolean isItemVisible(int index);

    void reset();

    default void setFocusable(boolean focusable){}

    boolean isDirty();

    void save();

    void close();

    boolean isOpen();

    default void setItemLabel(int index, String label) {}

    default void setTitle(String title){}

    String getTitle();

    void setMenu(Menu menu);

    void setBusy(boolean busy);

    boolean isBusy();

    /**
     * Without an override, the item at index 0 is the default.
     */
    default int getDefaultIndex(){
        return 0;
    }

    boolean isReadOnly();

    default void onShow() {}
}
