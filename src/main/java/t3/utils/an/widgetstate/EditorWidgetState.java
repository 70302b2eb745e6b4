/*
 * Ties a CodeEditor's text to the Stateful persistence framework. create first tries
 * Stateful.restore under the config key, with the editor in a TabContext. Only when nothing is
 * restored does it build a fresh wrapper and call bindState. Both paths run the private
 * constructor, which reports document edits through notifyChanged and saves state on dispose while
 * the application window is open. getState captures the current text as EditorStateData, which
 * later restores it.
 */
package t3.utils.an.widgetstate;

import app.eldanex.gui.AppWindow;
import t3.utils.state.Stateful;
import t3.utils.state.StateData;
import t3.utils.state.TabContext;
import t3.utils.state.WidgetState;
import t3.utils.editor.code.CodeEditor;

public class EditorWidgetState extends WidgetState {
    private final CodeEditor editor;
    
    private static final String CONFIG_KEY = "EditorState";
    
    public static EditorWidgetState create(final CodeEditor editor, final String configKey) {
        final TabContext context = new TabContext("editor", editor);
        
        EditorWidgetState state = Stateful.restore(EditorWidgetState.class, configKey, context);
        if (state == null) {
            state = new EditorWidgetState(editor);
            state.bindState();
        }
        
        return state;
    }
    
    /**
     * Private constructor for new state creation.
     */
    private EditorWidgetState(final CodeEditor editor) {
        this.editor = editor;
        final DocumentChangeListener documentChangeListener = new DocumentChangeListener(this);
        
        this.editor.addDisposeListener(e -> {
            // Save only while the application is active
            if (AppWindow.getInstance().isOpen()) {
                saveState();
            }
        });
        
        this.editor.getDocument().addDocumentListener(documentChangeListener);
        
        // The input listener moves the same change listener onto any new document the text viewer
        // is given, so edits are still reported after the input document is replaced.
        this.editor.getTextViewer().addTextInputListener(new DocumentInputListener(this, documentChangeListener));
    }
    
    /**
     * Constructor for state restore.
     */
    EditorWidgetState(final EditorStateData data, final TabContext context) {
        this((CodeEditor) context.getValue("editor"));
        editor.setText((String) data.getValue("text"));
    }
    
    public EditorStateData getEditorState() {
        final EditorStateData data = new EditorStateData();
        data.putValue("text", editor.getText());
        return data;
    }
    
    @Override
    public StateData getState() {
        return getEditorState();
    }
}
