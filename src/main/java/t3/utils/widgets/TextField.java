package t3.utils.widgets;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * A one-line label that shows styled text (parts in other colours or fonts), and whose text can
 * be selected and copied but not edited.
 */
public class TextField extends StyledText {

	public TextField(Composite parent, int style) {
		super(parent, style | SWT.SINGLE | SWT.READ_ONLY);
		setEditable(false);
	}

	/**
	 * Shows the text with its styles.
	 */
	public void setStyledText(StyledString text) {
		setText(text.getString());
		setStyleRanges(text.getStyleRanges());
	}
}
