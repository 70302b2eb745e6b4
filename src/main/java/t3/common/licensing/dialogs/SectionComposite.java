package t3.common.licensing.dialogs;

import org.eclipse.swt.widgets.Composite;

/**
 * Section header composite in the edition dialogs.
 *
 */
public class SectionComposite extends Composite {
	/**
	 * Adds nothing to Composite. The edition section headers are built as this type.
	 */
	public SectionComposite(Composite parent, int style) {
		super(parent, style);
	}
}
