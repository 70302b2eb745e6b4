/*
 * Composite for a registration dialog, laid out as a two-column grid. The first column holds an
 * image in an inner panel. On every paint it draws a themed border and reapplies the themed
 * content background to the whole subtree.
 */
package t3.utils.gui.support.registration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class RegistrationDialogPanel extends Composite {

	public RegistrationDialogPanel(Composite parent, Image image) {
		// The border is shown by default.
		this(parent, image, true);
	}

	public RegistrationDialogPanel(Composite parent, Image image, boolean showBorder) {
		super(parent, SWT.NONE);
		// Only one child is created here, so the second column stays empty until more children are
		// added to this composite.
		setLayout(GridLayoutBuilder.create().margins(25, 25, 40, 25).spacing(15, 0).columns(2).build());
		setLayoutData(GridDataBuilder.create().grab(true, true).build());


		// showBorder is passed as the first of the four side flags; the other three are always
		// true.
		addPaintListener(e -> SwtUtils.drawBorder(e.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), showBorder, true, true, true));
		// The background is reapplied on every paint, so children added later also get the theme
		// color.
		addPaintListener(e -> applyBackground(this));

		Composite panel = new Composite(this, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.create().build());
		panel.setLayoutData(GridDataBuilder.create().build());

		new Label(panel, SWT.NONE).setImage(image);


	}

	/**
	 * Recursive walk: a composite, its child composite and that composite's Label all get the
	 * color, while controls that are neither composites nor Links or Labels keep their own.
	 */
	private void applyBackground(Composite control) {
		final Color background = Theme.getColor("registration-content-background", Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		control.setBackground(background);

		for (Control child : control.getChildren()) {
			if (child instanceof Composite) {
				applyBackground((Composite) child);
			}
			else if (child instanceof Link || child instanceof Label) {
				child.setBackground(background);
			}
		}
	}
}
