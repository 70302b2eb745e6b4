/*
 * Shows one feature as a small composite: an icon label centred above a caption label. The default
 * grid has one column, so the two labels stack vertically. Each instance takes one cell of a
 * section's feature grid in EditionDialogBase.
 */
package t3.common.licensing.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A single feature row to show in the table in EditionDialogBase 
 *
 */
 class EditionFeatureRow extends Composite {

	 public EditionFeatureRow(Composite parent, QueryCondition condition) {
		super(parent, SWT.NONE);
		 
		setLayout(GridLayoutBuilder.swtDefaults().build());
		
		Label image = new Label(this, SWT.NONE);
		image.setImage(condition.getIcon());
		image.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.FILL).build());
		Label text = new Label(this, SWT.NONE);
		text.setText(condition.getText());
		// The caption uses the dialog description font rather than the default label font.
		text.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_DESCRIPTION_FONT, SwtUtils.getDisplay()));
	}
	
}
