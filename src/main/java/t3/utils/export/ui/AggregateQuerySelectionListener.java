/*
 * Button handler for an aggregate query panel: when the aggregation export feature check passes,
 * it reads the clipboard text and passes it to the panel's applyContent under the panel's export
 * item id.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.utils.export.ClipboardSource;

class AggregateQuerySelectionListener extends SelectionAdapter {

	final AggregateQueryPanel owner;
	
	AggregateQuerySelectionListener(AggregateQueryPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (AppInfo.checkFeature(owner.getShell(), Feature.EXPORT_AGGREGATION_QUERY)) {
			String text = ClipboardSource.create().readText();
			owner.applyContent(owner.exportItem.getId(), text);
		}
	}

}
