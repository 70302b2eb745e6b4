/*
 * Describes the analysis tab to the tab framework: its type key, priority 1, the feature it
 * belongs to, and how it builds its AnalysisEditor from a TabContext. create delegates to
 * createPage, which returns the concrete editor type.
 */
package app.analysis.ui;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabDescriptor;

public class AnalysisTab extends TabDescriptor {
   public AnalysisTab() {
   }

   /**
    * Passes the given parameters through to the base descriptor.
    */
   public AnalysisTab(Map<String,Object> params) {
      super(params);
   }

   @Override
   public int getPriority() {
      return 1;
   }

   @Override
   public String getType() {
      return "AnalysisTab";
   }

   @Override
   public Feature getAppFeature() {
      return Feature.SCHEMA_EXPLORER;
   }

   public AnalysisEditor createPage(TabContext context) {
      return new AnalysisEditor(this, context);
   }

   @Override
   public Stateful create(TabContext context) {
      return this.createPage(context);
   }
}
