package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The fold button of the output preview: gives the whole tab to the settings again, as the
 * header's unfold button (SelectOpenListener) does the reverse.
 */
class FoldPreviewListener extends SelectionAdapter {
	final ExportUnitTab owner;

	FoldPreviewListener(ExportUnitTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.showPreview();
	}
}
