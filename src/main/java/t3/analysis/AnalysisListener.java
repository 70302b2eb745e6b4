package t3.analysis;

import t3.f.analysis.SavedAnalysis;

/**
 * AnalysisTask calls at most one of these per run, always after setting the analysis end date.
 */
public interface AnalysisListener {

    /**
     * Called by the AnalysisTask when the analysis runs to completion without being aborted and without error.
     */
    void onComplete(SavedAnalysis task);


    /***
     * Called by the AnalysisTask when an abort request returned control back to the runtime
     */
    void onAbort(SavedAnalysis task, String error);

    /**
     * Called by the AnalysisTask when the task encounters an  error either in the database or within the application.
     * @param t the cause of the error
     */
    void onError(SavedAnalysis task, String error, Throwable t);
}
