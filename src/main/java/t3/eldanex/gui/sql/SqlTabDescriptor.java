package t3.eldanex.gui.sql;

import app.eldanex.gui.DataSelectors;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabDescriptor;

public class SqlTabDescriptor
    extends TabDescriptor
{
  public SqlTabDescriptor()
  {
  }
  public SqlTabDescriptor(Map properties)
  {
    super(properties);
  }

  @Override
  public int getVersion()
  {
    return 1;
  }

  @Override
  public String getType()
  {
    return "SqlTab";
  }

  /**
   * Tabs of this type are tied to the SQL query feature.
   */
  @Override
  public Feature getAppFeature()
  {
    return Feature.SQL_QUERY;
  }

  /**
   * Keeps the state of the tab's database and collection selectors, under the key that
   * {@link Stateful#restore(Class, TabContext)} looks them up by.
   */
  public void addSelectors(DataSelectors selectors)
  {
    put(DataSelectors.class.getSimpleName(), selectors.saveState());
  }

  /**
   * Every call builds a fresh tab; createStateful goes through here too.
   */
  public SqlQueryTab newTab(TabContext dbo)
  {
    return new SqlQueryTab(this, dbo);
  }

  @Override
  public Stateful createStateful(TabContext context)
  {
    return newTab(context);
  }
}
