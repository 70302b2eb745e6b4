/*
 * Loads a saved analysis by id, stamps it with the given label and note, and passes the outcome to
 * the callback. An IllegalArgumentException from loading is caught and handed over as the
 * callback's second argument, with null as the analysis. Label and note are applied only when an
 * analysis was loaded.
 */
package app.analysis.ui;

import java.util.function.BiConsumer;

import t3.f.analysis.SavedAnalysis;

class ProfileLoaderTask implements Runnable {
   final String queryId;
   final String label;
   final String note;
   final BiConsumer callback;
   final SchemaAnalyzerBase owner;

   ProfileLoaderTask(SchemaAnalyzerBase owner, String queryId, String label, String note, BiConsumer callback) {
      this.owner = owner;
      this.queryId = queryId;
      this.label = label;
      this.note = note;
      this.callback = callback;
   }

   @Override
   public void run() {
      SavedAnalysis analysis = null;
      IllegalArgumentException error = null;

      try {
         analysis = SavedAnalysis.load(this.queryId);
      } catch (IllegalArgumentException e) {
         error = e;
      }

      if (analysis != null) {
         analysis.setNotes(this.note);
         analysis.setLabel(this.label);
      }

      this.callback.accept(analysis, error);
   }
}
