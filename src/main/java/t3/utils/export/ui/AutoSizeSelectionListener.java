package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Copies the state of the auto-size checkbox into the unit's Excel options.
 */
class AutoSizeSelectionListener extends SelectionAdapter {
	final ExportUnitComposite owner;
	final Button checkbox;

	AutoSizeSelectionListener(ExportUnitComposite owner, Button checkbox) {
		this.owner = owner;
		this.checkbox = checkbox;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.exportUnit.getExcelOptions().setAutosize(checkbox.getSelection());
		owner.updateRunnable.run();
	}
}
