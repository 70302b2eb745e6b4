/*
 * Runs an analysis as a FutureTask whose cancel first calls abort on the AnalysisTask and then
 * cancels the future, so the running analysis is told to abort as well.
 */
package app.schema.analysis;

import java.util.concurrent.FutureTask;

import org.pmw.tinylog.Logger;

import t3.analysis.AnalysisTask;

class AnalysisFuture extends FutureTask
{
    final AnalysisTask analysis;
    final SchemaAnalyzer analyzer;

    AnalysisFuture(SchemaAnalyzer analyzer, Runnable runnable, Object result, AnalysisTask analysis)
    {
        super(runnable, result);
        this.analyzer = analyzer;
        this.analysis = analysis;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        Logger.debug("Cancelling schema analysis");
        analysis.abort();
        return super.cancel(mayInterruptIfRunning);
    }
}
