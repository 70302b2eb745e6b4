package t3.utils.export.ui;

import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.PlaceholderTextField;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.FileSource;
import t3.utils.export.targets.PathSource;
import t3.utils.export.unit.ExportContext;
import t3.utils.export.unit.FileExportUnit;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The target of an export unit: a file, whose path is typed or picked (with the date and time
 * placeholders), or the clipboard (CSV and SQL units only). A switch to the clipboard is first confirmed by the apply
 * function; each change is stored on the unit and reported to the refresh callback.
 */
public class ExportOptionsPanel extends Composite {

	/** the unit whose target is edited */
	ExportContext sourceHolder;
	final Runnable refreshCallback;
	/** supplies the job's export options (an ExportScope), whose default folder new files go to */
	final Supplier scopeSupplier;
	/** confirms a switch to the clipboard; returns false to cancel it */
	final Function applyFunction;

	final Button fileRadio;
	final PlaceholderTextField pathField;
	final Button selectButton;

	public ExportOptionsPanel(Composite parent, int style, ExportContext unit, Runnable refreshCallback,
			Supplier scopeSupplier, Function applyFunction) {
		this(parent, style, unit, refreshCallback, scopeSupplier, applyFunction, true);
	}

	/**
	 * @param showFilter whether the clipboard is offered as a target (the tabs of the units that
	 *            always write files, Excel and mongodump, leave it out)
	 */
	public ExportOptionsPanel(Composite parent, int style, ExportContext unit, Runnable refreshCallback,
			Supplier scopeSupplier, Function applyFunction, boolean showFilter) {
		super(parent, style);
		this.sourceHolder = unit;
		this.refreshCallback = refreshCallback;
		this.scopeSupplier = scopeSupplier;
		this.applyFunction = applyFunction;
		setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).build());
		setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.TOP).build());

		Label title = new Label(this, SWT.NONE);
		title.setText("Export target");
		title.setLayoutData(GridDataBuilder.create().span(2, 1).build());

		fileRadio = new Button(this, SWT.RADIO);
		fileRadio.setText("File:");
		fileRadio.addSelectionListener(new FileTargetSelectionListener(this));
		// A valid typed or picked path becomes the target at once; an invalid one is only marked.
		pathField = new PlaceholderTextField(this, path -> {
			if (fileRadio.getSelection() && StringUtils.isNotBlank((String) path)
					&& !path.equals(String.valueOf(sourceHolder.getTarget()))) {
				sourceHolder.setTarget(new PathSource(FileSource.fromString((String) path)));
				refreshCallback.run();
			}
		}, () -> new FileSaveDialog(getShell(), "Export to file").chooseFile(), () -> null);

		selectButton = new Button(this, SWT.RADIO);
		selectButton.setText("Clipboard");
		selectButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
		selectButton.addSelectionListener(new ValidatedSelectionListener(this));
		selectButton.setVisible(showFilter);
		((GridData) selectButton.getLayoutData()).exclude = !showFilter;
		resetState();
	}

	/** Shows the target of the unit (the tab's unit after a change of its format). */
	public void setExportUnit(ExportContext unit) {
		sourceHolder = unit;
		resetState();
	}

	/**
	 * Shows the unit's target afresh, the choice of file or clipboard and the file's path, with
	 * every control that the unit allows enabled.
	 */
	void resetState() {
		boolean toClipboard = sourceHolder.getTarget() != null
				&& sourceHolder.getTarget().getDescriptor() instanceof ClipboardSource;
		selectButton.setSelection(toClipboard);
		fileRadio.setSelection(!toClipboard);
		fileRadio.setEnabled(true);
		pathField.setEnabled(!toClipboard);
		reloadFilter();
		refreshOptionsPanel();
	}

	/**
	 * Whether the clipboard can be chosen: the export service writes only the text file units (CSV,
	 * SQL) to the clipboard; a JSON, Excel or dump unit needs a file.
	 */
	void reloadFilter() {
		selectButton.setEnabled(sourceHolder instanceof FileExportUnit && sourceHolder.getFormat() != ExportFormat.EXCEL);
	}

	/**
	 * After a change of the unit's source: while the source that was replaced had changes pending,
	 * the target stays as it is until the tab is opened again.
	 */
	void applyFlags(boolean pendingSource) {
		if (pendingSource) {
			fileRadio.setEnabled(false);
			selectButton.setEnabled(false);
			pathField.setEnabled(false);
		}
	}

	/** Takes the tick off the file choice, before the target moves to the clipboard. */
	void resetSelection() {
		fileRadio.setSelection(false);
	}

	/** Shows the unit's file in the path field; a clipboard target or none leaves it as it is. */
	void refreshOptionsPanel() {
		if (sourceHolder.getTarget() != null && sourceHolder.getTarget().getDescriptor() instanceof FileSource
				&& !sourceHolder.getTarget().toString().equals(pathField.getText())) {
			pathField.setText(sourceHolder.getTarget().toString());
		}
	}
}
