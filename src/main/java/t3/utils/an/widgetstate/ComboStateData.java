/*
 * Persisted form of a combo's state: a StateData typed "ComboState" with kind 1. When restored, it
 * builds a ComboWidgetState from itself and a TabContext, which must hold the combo under "combo".
 */
package t3.utils.an.widgetstate;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.StateData;
import t3.utils.state.TabContext;

/** ComboState data model */
public class ComboStateData extends StateData {
    public ComboStateData() {
        super();
    }
    
    public ComboStateData(final Map<String, Object> map) {
        super(map);
    }
    
    @Override
    public int getStateKind() {
        return 1;
    }
    
    @Override
    public String getType() {
        return "ComboState";
    }
    
    @Override
    public Stateful createStateful(final TabContext context) {
        return new ComboWidgetState(this, context);
    }
}
