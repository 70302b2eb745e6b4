/*
 * Persisted form of a code editor's text: a StateData typed "EditorState" with kind 1.
 * createStateful rebuilds an EditorWidgetState, which reads the editor from the context key
 * "editor".
 */
package t3.utils.an.widgetstate;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.StateData;
import t3.utils.state.TabContext;

public class EditorStateData extends StateData {
    public EditorStateData() {
        super();
    }
    
    public EditorStateData(final Map<String, Object> map) {
        super(map);
    }
    
    @Override
    public int getStateKind() {
        return 1;
    }
    
    @Override
    public String getType() {
        return "EditorState";
    }
    
    @Override
    public Stateful createStateful(final TabContext context) {
        return new EditorWidgetState(this, context);
    }
}
