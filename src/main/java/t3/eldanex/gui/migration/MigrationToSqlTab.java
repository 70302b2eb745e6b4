/*
 * Tab descriptor for SQL migration. It reports type MigrationToSqlTab, order 1 and the SQL
 * migration feature, and builds a new MigrationToSqlTab2 session on each createTab call. The map
 * constructor passes its data to the base descriptor.
 */
package t3.eldanex.gui.migration;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabDescriptor;
import t3.utils.state.Stateful;

public class MigrationToSqlTab extends TabDescriptor
{
   public MigrationToSqlTab()
   {
   }

   public MigrationToSqlTab(Map descriptor)
   {
      super(descriptor);
   }

   @Override
   public int getOrder()
   {
      return 1;
   }

   @Override
   public String getType()
   {
      return "MigrationToSqlTab";
   }

   @Override
   public Feature getAppFeature()
   {
      return Feature.SQL_MIGRATION;
   }

   public MigrationToSqlTab2 createSession(TabContext context)
   {
      return new MigrationToSqlTab2(this, context);
   }

   @Override
   public Stateful createTab(TabContext context)
   {
      return createSession(context);
   }
}
