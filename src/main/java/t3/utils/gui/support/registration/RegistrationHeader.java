/*
 * Header row that shows a registration title in the registration title font. It grabs horizontal
 * space only, and its text can be replaced later.
 */
package t3.utils.gui.support.registration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class RegistrationHeader extends Composite {
	private final Label titleLabel;

	public RegistrationHeader(Composite parent, String title) {
		super(parent, SWT.NONE);

		// Only the last of the four margin values is non-zero.
		setLayout(GridLayoutBuilder.create().margins(0, 0, 0, 15).build());
		setLayoutData(GridDataBuilder.create().grab(true, false).build());

		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setFont(FontFactory.getFont(FontKey.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, SwtUtils.getDisplay()));
		titleLabel.setText(title);
	}

	public void setText(String title) {
		// Only the label text changes; its size is recalculated the next time the parent is laid
		// out.
		titleLabel.setText(title);
	}
}
