/*
 * Runs the diagnostics checks asynchronously while a wait dialog is shown, then closes that dialog
 * on the UI thread and lets the user save the results as a text file. Failures in the checks or in
 * writing the file are logged and reported in error dialogs.
 */
package t3.utils.gui.diagnostics;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import t3.common.license.checks.DiagnosticsRunner;
import app.utils.FileType;
import t3.utils.gui.dialogs.MessageDialogWithContent;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.SwtUtils;

public class DiagnosticReportExporter {

	public static void exportDiagnosticReport(Control ref, AppPreferences appPreferences)
			throws MalformedURLException, ExecutionException, InterruptedException {
		if (appPreferences == null) {
			appPreferences = AppPreferences.builder().build();
		}
		Dialog alert = new MessageDialogWithContent(ref.getShell(), "Generating diagnostic report", null,
				"Performing diagnostics checks, please wait. It may take a few minutes.",
				0, new String[]{"Cancel"}, -1);

		// The lambdas below need an effectively final variable, and the parameter may have been
		// reassigned above.
		AppPreferences finalAppPreferences = appPreferences;
		// This callback may run off the UI thread, so each dialog action is passed to
		// runInUiThread.
		DiagnosticsRunner.runDiagnostics(finalAppPreferences).whenComplete((ts, err) -> {
			if (err != null) {
				Logger.error(err, "Diagnostics checks failed");
				SwtUtils.runInUiThread(ref, () -> {
					alert.close();
					MessageDialog.openError(ref.getShell(), "Diagnostics failed",
							"Diagnostics checks failed: " + err.getMessage());
				});
				return;
			}

			SwtUtils.runInUiThread(ref, () -> {
				var defaultName = "Diagnostics-data-";
				alert.close();
				var fd = new FileSaveDialog(ref.getShell(), "Select Target File Path").setOverwrite(false).setFileTypes(FileType.TEXT_FILES, FileType.ALL_FILES);
				var filePath = fd.setFileName(defaultName + formatTimestamp()).chooseFile();

				// A null path means the user cancelled the save dialog, so nothing is written.
				if (filePath != null) {
					var file = new File(filePath);
					try {
						// Each check result becomes one block, with a blank line between blocks.
						Files.writeString(file.toPath(), String.join("\n\n", ts.getResults()));
						Logger.debug("File Saved as: " + file.getCanonicalPath());
					} catch (IOException e) {
						e.printStackTrace();
						MessageDialog.openError(ref.getShell(), "Saving failed",
								"The diagnostic report could not be saved: " + e.getMessage());
					}
				}

			});
		});
		// The completion callback is registered first so that it can close this dialog.
		alert.open();
	}

	// Current time in a form usable within file names
	private static String formatTimestamp() {
		// Hours, minutes and seconds are separated by hyphens, giving names such as
		// Diagnostics-data-yyyy-MM-ddTHH-mm-ss.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss").format(LocalDateTime.now());
	}
}
