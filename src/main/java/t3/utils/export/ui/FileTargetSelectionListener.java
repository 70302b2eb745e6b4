package t3.utils.export.ui;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ExportScope;
import t3.utils.export.FileSource;
import t3.utils.export.incremental.ExportPaths;
import t3.utils.export.targets.PathSource;

class FileTargetSelectionListener extends SelectionAdapter {
	final ExportOptionsPanel dialog;
	
	FileTargetSelectionListener(ExportOptionsPanel dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Acts only when the file radio is selected; other selections leave the sources and the
		// path field as they are.
		if (dialog.fileRadio.getSelection()) {
			dialog.pathField.setEnabled(true);
			
			// if the path text field is blank, or is not valid, we assume the
			// user has not chosen a file option yet. Generate one that we know
			// will be valid and add it.
			if (!Strings.isNullOrEmpty(dialog.pathField.getText()) && dialog.pathField.isValid()) {
				dialog.sourceHolder.setTarget(new PathSource(FileSource.fromPath(Paths.get(dialog.pathField.getText()))));
				dialog.refreshCallback.run();
			} else {
				// With no usable typed path, the path is the one a new unit gets from the job's
				// default folder and file name; with no default folder the field stays empty.
				ExportScope scope = (ExportScope) dialog.scopeSupplier.get();
				String rawPath = dialog.sourceHolder.defaultTargetPath(scope);
				if (rawPath != null) {
					// The resolved path is split and rejoined with the platform separator before it
					// becomes a Path.
					Path path = Paths.get(String.join(File.separator, ExportPaths.splitPath(rawPath, scope.invalidCharReplacement)));
					dialog.sourceHolder.setTarget(new PathSource(FileSource.fromPath(path)));
				}
			}
			
			dialog.refreshOptionsPanel();
			dialog.refreshCallback.run();
		}
	}
}
