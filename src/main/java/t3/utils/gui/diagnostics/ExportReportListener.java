/*
 * Button selection handler that exports a diagnostic report for the context of the given
 * ConnectivityFailureDialog, using the parent composite's shell as the owner of any windows the
 * export opens.
 */
package t3.utils.gui.diagnostics;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class ExportReportListener extends SelectionAdapter {
    final Composite parent;
    final ConnectivityFailureDialog source;

    ExportReportListener(ConnectivityFailureDialog source, Composite parent) {
        this.source = source;
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            DiagnosticReportExporter.exportDiagnosticReport(parent.getShell(), source.context);
        } catch (MalformedURLException | ExecutionException | InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
