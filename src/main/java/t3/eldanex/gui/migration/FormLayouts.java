/*
 * Static helpers that build two-column grid forms. applyFormLayout sets up the grid. The other
 * helpers give a control layout data for the label column, the field column or a full-width row,
 * and return the same control so calls can be chained. createLabeledHeader adds a bold header row
 * that spans both columns.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class FormLayouts {

	public static Composite applyFormLayout(Composite comp) {

		GridLayout layout = GridLayoutBuilder.fillDefaults()
				.numColumns(2)
				.equalWidth(false)
				.margins(10, 10)
				.spacing(5, 0)
				.build();

		comp.setLayout(layout);

		return comp;
	}


	/**
	 * Keeps the control at its preferred size, left-aligned and vertically centred, without
	 * grabbing extra width.
	 */
	public static Control fillHorizontal(Control ctrl) {

		GridData layoutData = GridDataBuilder.swtDefaults()
				.align(SWT.LEFT, SWT.CENTER)
				.build();

		ctrl.setLayoutData(layoutData);

		return ctrl;
	}


	/**
	 * Grabs spare horizontal space and stretches to fill it, which makes this the flexible column
	 * of the form.
	 */
	public static Control fillHorizontalWrap(Control ctrl) {

		GridData layoutData = GridDataBuilder.swtDefaults()
				.grab(true, false)
				.align(SWT.FILL, SWT.CENTER)
				.build();

		ctrl.setLayoutData(layoutData);

		return ctrl;
	}


	/**
	 * The span of two only lines up with a two-column parent, such as one set up by
	 * applyFormLayout.
	 */
	public static Control spanTwoColumns(Control ctrl) {

		GridData layoutData = GridDataBuilder.swtDefaults()
				.span(2, 1)
				.grab(true, false)
				.align(SWT.FILL, SWT.CENTER)
				.build();

		ctrl.setLayoutData(layoutData);

		return ctrl;
	}


	public static Label createLabeledHeader(Composite parent, String text) {

		// The header sits in its own one-column composite that spans both form columns and is
		// aligned to the bottom.
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
				.numColumns(1)
				.equalWidth(false)
				.spacing(0, 5)
				.extendedMargins(0, 0, 1, 0)
				.build());

		comp.setLayoutData(t3.utils.widgets.GridDataBuilder.swtDefaults()
				.span(2, 1)
				.grab(true, false)
				.align(SWT.FILL, SWT.BOTTOM)
				.build());

		Label header = new Label(comp, SWT.HORIZONTAL);
		header.setLayoutData(t3.utils.widgets.GridDataBuilder.swtDefaults()
				.grab(true, false)
				.align(SWT.FILL, SWT.BOTTOM)
				.build());

		header.setText(text + " ");

		Font normalFont = header.getFont();
		FontData[] fda = normalFont.getFontData();
		// The bold font is derived from the first FontData only; if there is none, the header
		// keeps its normal font.
		if (fda.length > 0) {
			Font boldFont = new Font(normalFont.getDevice(),
					fda[0].getName(),
					fda[0].getHeight(), fda[0].getStyle() | SWT.BOLD);
			// A Font built here holds native resources, so it is disposed together with the
			// header.
			header.addDisposeListener((DisposeEvent dev) -> { boldFont.dispose(); });
			header.setFont(boldFont);
		}

		t3.utils.widgets.SwtUtils.styleHeader(comp);

		return header;
	}

}
