package t3.utils.an.widgetstate;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

import app.eldanex.gui.AppWindow;
import t3.utils.state.Stateful;
import t3.utils.state.StateData;
import t3.utils.state.TabContext;
import t3.utils.state.WidgetState;

/**
 * Widget wrapper for Combo with list data.
 * Provides state persistence via the Stateful framework.
 *
 * Usage:
 *   Combo combo = new Combo(parent, SWT.DROP_DOWN);
 *   ComboWidgetState state = ComboWidgetState.create(combo, "configKey");
 */
public final class ComboWidgetState extends WidgetState {
    
    private final Combo combo;
    private static final String CONFIG_KEY = "ComboState";
    
    /**
     * Create a new ComboWidgetState for the given combo.
     *
     * @param combo   The SWT Combo widget
     * @param configKey Configuration key for state persistence
     * @return ComboWidgetState instance with persisted items restored
     */
    public static ComboWidgetState create(final Combo combo, final String configKey) {
        // The "combo" key must match the one the restore constructor reads the widget from.
        final TabContext context = new TabContext("combo", combo);
        
        // A null result means nothing was restored for configKey; only then is a fresh state built
        // and bound.
        ComboWidgetState state = Stateful.restore(ComboWidgetState.class, configKey, context);
        if (state == null) {
            state = new ComboWidgetState(combo);
            state.bindState();
        }
        
        return state;
    }
    
    /**
     * Private constructor for new state creation.
     */
    private ComboWidgetState(final Combo combo) {
        this.combo = combo;
        
        combo.addSelectionListener(new ComboSelectionListener(this));
        // Modify covers text typed into an editable combo, which the selection listener does not
        // report.
        combo.addModifyListener(e -> notifyChanged());
        
        combo.addDisposeListener(e -> {
            // Save only while the application is active
            if (AppWindow.getInstance().isOpen()) {
                saveState();
            }
        });
        
    }
    
    /**
     * Constructor for state restore.
     * Restores items and selection from persisted state.
     */
    @SuppressWarnings("unchecked")
    ComboWidgetState(final ComboStateData data, final TabContext context) {
        // Delegates first so the listeners are attached before items and selection are restored.
        this((Combo) context.getValue("combo"));
        
        // getComboState stores the items as a List of strings; they are copied to an array for
        // setItems.
        final List<String> items = (List<String>) data.getValue("items");
        final String[] array = items.toArray(new String[items.size()]);
        combo.setItems(array);
        
        final String oldText = (String) data.getValue("text");
        // indexOf gives -1 when the saved text is not among the restored items.
        final int index = combo.indexOf(oldText);
        if (index >= 0) {
            combo.select(index);
            // select sends no selection event, so one is fired by hand to let listeners see the
            // restored choice.
            combo.notifyListeners(SWT.Selection, new Event());
        } else {
            // An editable combo keeps the saved text as typed; a read-only one falls back to the
            // first item.
            if (isDropDownList()) {
                combo.setText(oldText);
            } else {
                combo.select(0);
                combo.notifyListeners(SWT.Selection, new Event());
            }
        }
    }
    
    /** @return true if the combo is editable (not read-only) */
    private boolean isDropDownList() {
        return (combo.getStyle() & SWT.READ_ONLY) == 0;
    }
    
    /**
     * Get the current combo state for persistence.
     *
     * @return ComboStateData with current text and items
     */
    public ComboStateData getComboState() {
        final ComboStateData data = new ComboStateData();
        data.putValue("text", combo.getText());

        // Stored as a List, which the restore constructor casts back to List<String>.
        final List<String> list = Arrays.stream(combo.getItems())
            .collect(Collectors.toList());
        data.putValue("items", list);

        return data;
    }
    
    @Override
    public StateData getState() {

        return getComboState();
    }
}
