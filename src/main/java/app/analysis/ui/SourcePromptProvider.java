/*
 * Export labels for choosing a source, with an empty display name and alias text prompting the
 * user to select a source collection or view.
 */
package app.analysis.ui;

import t3.utils.export.ExportLabels;

class SourcePromptProvider implements ExportLabels {
   final AnalysisEditor owner;

   SourcePromptProvider(AnalysisEditor owner) {
      this.owner = owner;
   }

   @Override
   public String getDisplayName() {
      return "";
   }

   @Override
   public String getAliasName() {
      return "Select a source collection or view";
   }
}
