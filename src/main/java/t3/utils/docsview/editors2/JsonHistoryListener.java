/*
 * Each time the button is selected, its selection state is written into the addToHistory setting
 * of the owning JsonEditorDialog's options.
 */
package t3.utils.docsview.editors2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class JsonHistoryListener extends SelectionAdapter {

	final JsonEditorDialog owner;
	final Button button;

	JsonHistoryListener(JsonEditorDialog owner, Button button) { 
		this.owner = owner;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.options.setAddToHistory(button.getSelection());
	}
}
