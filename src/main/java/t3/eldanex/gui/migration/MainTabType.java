/*
 * Tab state whose type identifier is the fixed string MainTab; it holds a reference to its export
 * tab.
 */
package t3.eldanex.gui.migration;

import t3.utils.state.TabState;

class MainTabType extends TabState
{
   final ExportTab owner;

   MainTabType(ExportTab dataPanel)
   {
      this.owner = dataPanel;
   }

   @Override
   public String getType()
   {
      return "MainTab";
   }

}
