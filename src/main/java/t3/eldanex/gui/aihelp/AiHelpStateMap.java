package t3.eldanex.gui.aihelp;

import java.util.Map;

import t3.utils.state.SavedState;
import t3.utils.state.StateMap;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * The saved state of an {@link AiHelpComposite}: the question, the chat, the collections asked
 * about; it rebuilds the helper.
 */
public class AiHelpStateMap extends StateMap {

    public AiHelpStateMap() {
        super();
    }

    public AiHelpStateMap(Map params) {
        super(params);
    }

    @Override
    public String getType() {
        return "AiHelpComposite";
    }

    @Override
    public Stateful createView(TabContext context) {
        SavedState current = Stateful.getCurrentSection();
        return new AiHelpComposite(current == null || current == this ? this : new AiHelpStateMap(current.getParams()), context);
    }
}
