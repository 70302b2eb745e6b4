/*
 * Lays out a two-column row with the info icon on the left and a wrapping message label on the
 * right.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class InfoMessageComposite extends Composite {
	public InfoMessageComposite(Composite parent, String message) {
		super(parent, SWT.NONE);
		setLayout(GridLayoutBuilder.create().numColumns(2).spacing(10, 0).build());
		final Label imgLbl = new Label(this, SWT.NONE);
		// Top alignment keeps the icon level with the first line when the message wraps.
		imgLbl.setLayoutData(GridDataBuilder.create().alignment(SWT.CENTER, SWT.TOP).build());
		imgLbl.setImage(ImageRegistry.get(IconName.Info));
		final Label messageLbl = new Label(this, SWT.WRAP);
		// Grabbing the spare space gives the SWT.WRAP label a width to wrap within, so long text
		// flows onto more lines instead of widening the row.
		messageLbl.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		messageLbl.setText(message);
	}
}
