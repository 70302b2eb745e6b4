/*
 * Text widget that, on Mac, saves its content and sets it back around every change of the enabled
 * state.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform;

class MacSafeText extends Text {
final TextFactory owner;

MacSafeText(TextFactory owner, Composite parent, int style) {
	super(parent, style);
	this.owner = owner;
}

@Override
protected void checkSubclass() {
}

/**
 * On Mac the text is restored after changing the enabled state.
 */
@Override
public void setEnabled(boolean enabled) {
	if (Platform.isMac()) {
		String value = getText();
		super.setEnabled(enabled);
		setText(value);
	} else {
		super.setEnabled(enabled);
	}
}
}
