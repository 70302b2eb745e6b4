/*
 * The dialog area holds two radio buttons for the format, a file path with a Browse button, and a
 * status label. The report radio keeps the path's extension in step with the chosen format.
 * Generate starts one of two asynchronous writers, which report progress through the status label.
 * Their completion is handed to the display thread, which closes the dialog or shows the error.
 * The pending future is held in the written field so that closing the dialog cancels it.
 */
package app.analysis.ui;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import java.util.concurrent.CompletableFuture;

import app.report.DataDictionaryWriter;
import app.report.DocumentBuilder;
import app.report.ReportDocumentBuilder;
import t3.f.analysis.SavedAnalysis;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * "Generate Documentation": writes the documentation of a schema analysis to the chosen file,
 * either as a report document (Word, with the charts of the fields) or as a data dictionary (one
 * CSV row per field). The dialog stays open while the file is written, showing the writer's
 * progress, and closes when it is done.
 */
class GenerateDocsDialog extends Dialog {
    final SchemaAnalyzerBase explorer;
    final SavedAnalysis analysis;
    Button reportButton;
    Text fileText;
    Label status;
    /** The file being written; cancelled when the dialog closes before it is done. */
    CompletableFuture written;

    GenerateDocsDialog(Shell parent, SchemaAnalyzerBase explorer, SavedAnalysis analysis) {
        super(parent);
        this.explorer = explorer;
        this.analysis = analysis;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Generate Documentation");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().numColumns(3).margins(10, 10).build());

        reportButton = new Button(area, SWT.RADIO);
        reportButton.setText("Report document (.docx)");
        reportButton.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        reportButton.setSelection(true);
        // SWT sends a Selection event to the radio that loses the selection as well as to the one
        // that gains it, so this one listener also runs when the dictionary radio is picked, and
        // then sees false and sets ".csv".
        reportButton.addListener(SWT.Selection, e -> setExtension(reportButton.getSelection() ? ".docx" : ".csv"));
        Button dictionaryButton = new Button(area, SWT.RADIO);
        dictionaryButton.setText("Data dictionary (.csv)");
        dictionaryButton.setLayoutData(GridDataBuilder.create().span(3, 1).build());

        new Label(area, SWT.NONE).setText("File:");
        fileText = new Text(area, SWT.BORDER);
        fileText.setLayoutData(GridDataBuilder.create().grab(true, false).hint(300, SWT.DEFAULT).build());
        // The default path matches the report radio, which starts selected: the analysis key plus
        // ".docx" in the user's home folder.
        fileText.setText(new File(System.getProperty("user.home"), analysis.getKey() + ".docx").getPath());
        Button browse = new Button(area, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> chooseFile());

        status = new Label(area, SWT.NONE);
        status.setLayoutData(GridDataBuilder.create().grab(true, false).span(3, 1).build());
        return area;
    }

    /** Gives the file name the extension of the chosen format. */
    private void setExtension(String extension) {
        String path = fileText.getText();
        int dot = path.lastIndexOf('.');
        // The extension is cut only when the last dot comes after the last separator. For example,
        // "/home/u/orders.docx" becomes "/home/u/orders.csv", but in "/home/u/v1.2/orders" the dot
        // belongs to a folder, so the result is "/home/u/v1.2/orders.csv".
        fileText.setText((dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path) + extension);
    }

    private void chooseFile() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] { reportButton.getSelection() ? "*.docx" : "*.csv" });
        dialog.setFileName(new File(fileText.getText()).getName());
        String path = dialog.open();
        // A null path means the file dialog was cancelled, so the typed path is kept.
        if (path != null) {
            fileText.setText(path);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Generate", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Starts the writer; the dialog closes once the file is written, or shows the error.
     */
    @Override
    protected void okPressed() {
        // Generate stays disabled while a writer runs, so a second writer cannot start on the same
        // file; only a failure enables it again.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        File file = new File(fileText.getText().trim());
        written = reportButton.getSelection()
                ? new ReportDocumentBuilder(analysis).generate(getShell(), new DocumentBuilder(), file, status::setText)
                : new DataDictionaryWriter(analysis).writeAsync(file, status::setText);
        written.whenComplete((result, error) ->
                getShell().getDisplay().asyncExec(() -> {
                    // If the dialog has been closed meanwhile, including through the cancel in
                    // close, its shell is gone and nothing is left to update.
                    if (getShell() == null || getShell().isDisposed()) {
                        return;
                    }
                    // Success means the future's result is a File. An error, or any other result,
                    // is shown as text, and Generate is enabled again for a retry.
                    if (error != null || !(result instanceof File)) {
                        getButton(IDialogConstants.OK_ID).setEnabled(true);
                        DialogUtils.showError(getShell(), "Cannot Generate Documentation",
                                String.valueOf(error != null ? error : result));
                        return;
                    }
                    close();
                }));
    }

    @Override
    public boolean close() {
        if (written != null) {
            // Cancelling completes a pending future with a CancellationException, which reaches
            // the check for a disposed shell above. After a success it has no effect, since the
            // future has already completed.
            written.cancel(true);
        }
        return super.close();
    }
}
