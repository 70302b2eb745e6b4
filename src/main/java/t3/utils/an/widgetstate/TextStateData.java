/*
 * Persisted form of a Text widget's content: a StateData typed "TextState" with kind 1.
 * createStateful delegates to createTextState, which gives callers a typed TextWidgetState that
 * reads the widget from the context key "text".
 */
package t3.utils.an.widgetstate;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.StateData;
import t3.utils.state.TabContext;

/** TextState data model */
public class TextStateData extends StateData {
    
    public TextStateData() {
        super();
    }
    
    public TextStateData(final Map<String, Object> map) {
        super(map);
    }
    
    @Override
    public int getStateKind() {
        return 1;
    }
    
    @Override
    public String getType() {
        return "TextState";
    }
    
    public TextWidgetState createTextState(final TabContext context) {
        return new TextWidgetState(this, context);
    }
    
    @Override
    public Stateful createStateful(final TabContext context) {
        return createTextState(context);
    }
}
