/*
 * Saved-state record for the data input tab, with type "DataInTab" and version 1, built either
 * empty or from a memento map.
 */
package t3.eldanex.gui.mapreduce;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

public class DataInTabFactory extends TabState
{
    public DataInTabFactory()
    {
    }

    public DataInTabFactory(Map memento)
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
        return "DataInTab";
    }

    public InputTab createTab(TabContext context)
    {
        return new InputTab(this, context);
    }

    @Override
    public Stateful create(TabContext tabContext)
    {
        return createTab(tabContext);
    }
}
