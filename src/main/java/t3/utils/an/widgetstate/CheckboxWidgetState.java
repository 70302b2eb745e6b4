package t3.utils.an.widgetstate;

import org.eclipse.swt.widgets.Button;

import app.eldanex.gui.AppWindow;
import t3.utils.state.Stateful;
import t3.utils.state.StateData;
import t3.utils.state.TabContext;
import t3.utils.state.WidgetState;

/**
 * Widget wrapper for Button with checkbox styles (SWT.CHECK).
 * Provides state persistence via the Stateful framework.
 *
 * Usage:
 *   Button button = new Button(parent, SWT.CHECK);
 *   CheckboxWidgetState cbState = CheckboxWidgetState.create(button, "configKey");
 *   boolean isSelected = button.getSelection();
 */
public class CheckboxWidgetState extends WidgetState {
    
    private final Button button;
    
    private static final String CONFIG_KEY = "CheckboxState";
    
    /**
     * Create a new CheckboxWidgetState for the given button.
     *
     * @param button The SWT Button widget (must have SWT.CHECK style)
     * @param configKey Configuration key for state persistence
     * @return CheckboxWidgetState instance with persisted state restored
     */
    public static CheckboxWidgetState create(final Button button, final String configKey) {
        // The "checkbox" key must match the one the restore constructor reads the button from.
        final TabContext context = new TabContext("checkbox", button);
        
        // A null result means nothing was restored for configKey; only then is a fresh state built
        // and bound.
        CheckboxWidgetState state = Stateful.restore(CheckboxWidgetState.class, configKey, context);
        if (state == null) {
            state = new CheckboxWidgetState(button);
            state.bindState();
        }
        
        return state;
    }
    
    /**
     * Private constructor for new state creation.
     */
    private CheckboxWidgetState(final Button button) {
        this.button = button;
        
        button.addSelectionListener(new CheckboxSelectionListener(this));
        
        button.addDisposeListener(e -> {
            // Save only while the application is active
            if (AppWindow.getInstance().isOpen()) {
                saveState();
            }
        });
    }
    
    /**
     * Constructor for state restore.
     */
    CheckboxWidgetState(final CheckboxStateData data, final TabContext context) {
        // Delegates first so the listeners are attached before the saved selection is applied.
        this((Button) context.getValue("checkbox"));
        // Expects a Boolean under "checked", as getCheckboxState stores it; a missing value fails
        // on unboxing.
        button.setSelection((Boolean) data.getValue("checked"));
    }
    
    /**
     * Get the current checkbox state for persistence.
     *
     * @return CheckboxStateData with current selection state
     */
    public CheckboxStateData getCheckboxState() {
        final CheckboxStateData data = new CheckboxStateData();
        // "checked" is the key the restore constructor reads back.
        data.putValue("checked", button.getSelection());
        return data;
    }
    
    @Override
    public StateData getState() {
        return getCheckboxState();
    }
}
