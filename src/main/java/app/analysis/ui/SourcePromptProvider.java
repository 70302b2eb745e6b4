package app.analysis.ui;

import app.utils.export.DisplayNameProvider;

/**
 * Returns an empty display name and a fixed prompt as alias. The owner is never consulted.
 */
class SourcePromptProvider implements DisplayNameProvider {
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
