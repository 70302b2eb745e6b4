package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.export.formatoptions.ExcelOptions.AlignmentStrategy;

/**
 * The text alignment combo: the chosen alignment, found by its text, goes to the unit's Excel
 * options.
 */
class AlignmentSelectionListener extends SelectionAdapter {
	final ExportUnitComposite owner;
	final Combo combo;

	AlignmentSelectionListener(ExportUnitComposite owner, Combo combo) {
		this.owner = owner;
		this.combo = combo;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.exportUnit.getExcelOptions().setAlignmentStrategy(AlignmentStrategy.fromString(combo.getText()));
		owner.updateRunnable.run();
	}
}
