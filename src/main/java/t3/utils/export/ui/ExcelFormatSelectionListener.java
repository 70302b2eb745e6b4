package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.formatoptions.ExcelOptions.ExcelFormat;

/**
 * A radio button of the Excel formats: the chosen format becomes the unit's, and its file the
 * extension of that format. The button that loses the selection does nothing.
 */
class ExcelFormatSelectionListener extends SelectionAdapter {
	final ExportUnitComposite owner;
	final ExcelFormat format;

	ExcelFormatSelectionListener(ExportUnitComposite owner, ExcelFormat format) {
		this.owner = owner;
		this.format = format;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (((Button) e.widget).getSelection()) {
			owner.exportWithFormat(format);
			owner.updateRunnable.run();
		}
	}
}
