package app.analysis.ui;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabDescriptor;

/**
 * The saved options of an analysis options page; restoring it builds the page again with them.
 */
class PageMemento extends TabDescriptor {

   @Override
   public String getType() {
      return "AnalysisOptionsPage";
   }

   @Override
   public Stateful create(TabContext context) {
      return new AnalysisOptionsPage(this, context);
   }
}
