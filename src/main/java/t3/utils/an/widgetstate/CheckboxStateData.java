package t3.utils.an.widgetstate;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.StateData;
import t3.utils.state.TabContext;

/**
 * CheckboxState data model for checkbox styled Button state.
 * Stores the checked/unchecked state of a checkbox button.
 */
public class CheckboxStateData extends StateData {
    
    public CheckboxStateData() {
        super();
    }
    
    public CheckboxStateData(final Map<String, Object> map) {
        super(map);
    }
    
    @Override
    public int getStateKind() {
        return 1;
    }
    
    @Override
    public String getType() {
        // Same string as CheckboxWidgetState's CONFIG_KEY constant.
        return "CheckboxState";
    }
    
    @Override
    public Stateful createStateful(final TabContext context) {
        // The restore constructor needs a Boolean under "checked" here and a Button under
        // "checkbox" in the context.
        return new CheckboxWidgetState(this, context);
    }
}
