/*
 * Receives the end of an analysis run, on whatever thread ends it, and passes the outcome to the
 * editor on the SWT display thread. Each of the three callbacks first detaches the editor from the
 * analyzer and then skips all UI work if the display is already disposed. Completion and abort
 * both show the result, while an error shows a dialog and then shows a result, if any, in compact
 * form.
 */
package app.schema.analysis;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.f.analysis.SavedAnalysis;
import t3.analysis.AnalysisListener;
import app.analysis.ui.AnalysisEditor;
import t3.utils.gui.dialogs.DialogUtils;

class AnalysisCallback implements AnalysisListener
{
    final AnalysisEditor resultSink;
    final Display display;
    final Shell shell;
    final SchemaAnalyzer analyzer;

    AnalysisCallback(SchemaAnalyzer analyzer, AnalysisEditor item, Display display, Shell shell)
    {
        this.analyzer = analyzer;
        resultSink = item;
        this.display = display;
        this.shell = shell;
    }

    @Override
    public void onComplete(SavedAnalysis result)
    {
        // Detaching comes before the disposal check, so the editor is released even when the UI
        // has already closed.
        analyzer.detach(resultSink);

        if (display.isDisposed()) {
            return;
        }

        // asyncExec runs the update on the display thread, as SWT requires for widget access.
        display.asyncExec(() -> resultSink.showResult(result));
    }

    @Override
    public void onAbort(SavedAnalysis result, String message)
    {
        analyzer.detach(resultSink);

        if (display.isDisposed()) {
            return;
        }

        display.asyncExec(() -> {
            resultSink.showResult(result);
        });
    }

    @Override
    public void onError(SavedAnalysis result, String message, Throwable exc)
    {
        analyzer.detach(resultSink);

        if (display.isDisposed()) {
            return;
        }

        display.asyncExec(() -> {
            // The shell can be disposed between queuing and running this code, so it is checked
            // again on the display thread.
            if (shell.isDisposed()) {
                return;
            }

            DialogUtils.showError(shell, "Analysis failed", message, exc);

            if (result == null) {
                Logger.error("Analysis failed: result is null");
                return;
            }

            // A partial result from a failed run is switched to compact form before it is shown.
            result.setCompact(true);
            resultSink.showResult(result);
        });
    }
}
