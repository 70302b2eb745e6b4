/*
 * Composite that also records which InfoPopup it belongs to, so code holding the composite can
 * reach it.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

public class PopupComposite extends Composite
{
	final InfoPopup popup;

	public PopupComposite(InfoPopup popup, Composite parent, int style)
	{
		super(parent, style);
		this.popup = popup;

	}

}
