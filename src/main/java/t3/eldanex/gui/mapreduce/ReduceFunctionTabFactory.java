/*
 * Saved-state record for the reduce tab, with type "ReduceFunctionTab" and version 1, built either
 * empty or from a memento map.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

public class ReduceFunctionTabFactory extends TabState
{
    public ReduceFunctionTabFactory()
    {
    }

    public ReduceFunctionTabFactory(Map memento)
    {
        super(memento);
    }

    @Override
    public int getVersion()
    {
        return 1;
    }

    @Override
    public String getType()
    {
        return "ReduceFunctionTab";
    }

    public ReduceFunctionTab createTab(TabContext context)
    {
        return new ReduceFunctionTab(this, context);
    }

    @Override
    public Stateful create(TabContext tabContext)
    {
        return createTab(tabContext);
    }
}
