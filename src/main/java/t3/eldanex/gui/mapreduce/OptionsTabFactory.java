/*
 * State record typed "OptionsTab" that keeps a reference to its job tab and overrides only
 * getType.
 */
package t3.eldanex.gui.mapreduce;

import t3.utils.state.TabState;

class OptionsTabFactory extends TabState
{
    final JobTab parent;

    OptionsTabFactory(JobTab parent)
    {
        this.parent = parent;
    }

    @Override
    public String getType()
    {
        return "OptionsTab";
    }
}
