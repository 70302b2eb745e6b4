/*
 * Reports progress of a running analysis: after a 250 ms delay it asks the analyzer every 500 ms
 * to push progress to the editor, until its thread is interrupted, the analysis finishes, or the
 * future is cancelled or done.
 */
package app.schema.analysis;

import java.util.concurrent.FutureTask;

import t3.analysis.AnalysisTask;
import app.analysis.ui.AnalysisEditor;

class ProgressMonitor implements Runnable
{
    private final AnalysisTask analysis;
    private final FutureTask task;
    private final AnalysisEditor listener;
    final SchemaAnalyzer analyzer;

    ProgressMonitor(SchemaAnalyzer analyzer, AnalysisEditor item, AnalysisTask task, FutureTask task2)
    {
        this.analyzer = analyzer;
        this.analysis = task;
        this.task = task2;
        this.listener = item;
    }

    @Override
    public void run()
    {
        try {
            Thread.sleep(250L);

            while (!Thread.currentThread().isInterrupted() && !analysis.isFinished() && !task.isCancelled() && !task.isDone()) {
                analyzer.notifyProgress(analysis, listener);

                Thread.sleep(500L);
            }
        } catch (InterruptedException exc) {
            // The interrupt flag is set again after sleep clears it, and the loop then ends.
            Thread.currentThread().interrupt();
        }
    }
}
