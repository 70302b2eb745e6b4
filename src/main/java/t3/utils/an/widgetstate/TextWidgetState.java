package t3.utils.an.widgetstate;

import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import t3.utils.state.Stateful;
import t3.utils.state.StateData;
import t3.utils.state.TabContext;
import t3.utils.state.WidgetState;

/**
 * Widget wrapper for Text.
 * Provides state persistence via the Stateful framework.
 *
 * Usage:
 *   Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
 *   TextWidgetState textState = TextWidgetState.create(text, "configKey");
 *   String value = text.getText();
 */
public final class TextWidgetState extends WidgetState {
    
    private final Text text;
    
    private static final String CONFIG_KEY = "TextState";
    
    /**
     * Create a new TextWidgetState for the given text widget.
     *
     * @param text The SWT Text widget
     * @param configKey Configuration key for state persistence
     * @return TextWidgetState instance with persisted text restored
     */
    public static TextWidgetState create(final Text text, final String configKey) {
        // The context key "text" is where the restore constructor reads the widget from. It is
        // unrelated to the "text" entry in TextStateData.
        final TabContext context = new TabContext("text", text);
        
        // A null result means nothing was restored for configKey; only then is a fresh state built
        // and bound.
        TextWidgetState state = Stateful.restore(TextWidgetState.class, configKey, context);
        if (state == null) {
            state = new TextWidgetState(text);
            state.bindState();
        }
        
        return state;
    }
    
    /**
     * Private constructor for new state creation.
     */
    private TextWidgetState(final Text text) {
        this.text = text;
        
        // Text.setText also sends a modify event, so restoring the saved text reaches
        // notifyChanged too.
        this.text.addModifyListener(e -> notifyChanged());
        
        this.text.addDisposeListener(e -> {
            // Save only while the application is active
            if (AppWindow.getInstance().isOpen()) {
                saveState();
            }
        });
    }
    
    /**
     * Constructor for state restore.
     */
    TextWidgetState(final TextStateData data, final TabContext context) {
        // Delegates first so the listeners are attached before the saved text is set.
        this((Text) context.getValue("text"));
        // Reads the "text" entry that getTextState writes.
        text.setText((String) data.getValue("text"));
    }
    
    /**
     * Get the current text state for persistence.
     *
     * @return TextStateData with current text content
     */
    public final TextStateData getTextState() {
        final TextStateData data = new TextStateData();
        data.putValue("text", text.getText());

        return data;
    }

    @Override
    public StateData getState() {
        return getTextState();
    }
}
