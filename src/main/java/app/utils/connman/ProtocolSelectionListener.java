/*
 * Keeps the SSL options panel's protocol field in step with its protocol combo by converting the
 * combo's text on every selection.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.ssl.SslOptions;

class ProtocolSelectionListener extends SelectionAdapter {

	final SslOptionsPanel owner;
	
	ProtocolSelectionListener(SslOptionsPanel owner) {
		this.owner= owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se) {
		owner.protocol= SslOptions.fromProtocol(owner.protocolCombo.getText());
	}
	
}
